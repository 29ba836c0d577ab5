// Stands in for the eNMS host.
package com.brireria.eNetworkManagementSystem.module;

import java.util.Collection;

import com.brireria.eNetworkManagementSystem.core.dto.ManagedObjectSpecificDataDTO;

public interface PluginConnectionTestProvider {
	String testConnection(Collection<ManagedObjectSpecificDataDTO> pluginParameters);
}
