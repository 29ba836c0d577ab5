// Stands in for the eNMS host.
package com.brireria.eNetworkManagementSystem.core.service;

public interface ModuleService {
}
