// Stands in for the eNMS host.
package com.brireria.eNetworkManagementSystem.module;

public interface IPluginApplication {
	Object process(String operation, Object param) throws Throwable;
}
