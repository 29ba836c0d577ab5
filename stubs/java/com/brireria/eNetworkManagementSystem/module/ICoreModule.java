// Stands in for the eNMS host.
package com.brireria.eNetworkManagementSystem.module;

import java.util.Collection;

import com.brireria.eNetworkManagementSystem.core.dto.ManagedObjectSpecificDataDTO;
import com.brireria.eNetworkManagementSystem.core.dto.SensorDTO;

public interface ICoreModule {
	Collection<ManagedObjectSpecificDataDTO> getManagedApplicationSpecificParameters(Long managedObjectId);

	void saveSensor(SensorDTO sensor);
}
