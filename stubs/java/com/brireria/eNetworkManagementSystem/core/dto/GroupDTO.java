// Stands in for the eNMS host.
package com.brireria.eNetworkManagementSystem.core.dto;

public class GroupDTO {
}
