// Stands in for the eNMS host.
package com.brireria.eNetworkManagementSystem.module;

import java.util.Collection;

import com.brireria.eNetworkManagementSystem.core.dto.ManagedObjectDTO;
import com.brireria.eNetworkManagementSystem.core.dto.ManagedObjectSpecificDataDTO;

public interface MoSpecificDataAware {
	Collection<ManagedObjectSpecificDataDTO> getMoSpecificData();

	Collection<Object> loadManagedObjectPropertiesData(ManagedObjectDTO managedObject);

	Collection<Object> loadManagedObjectPropertiesData(ManagedObjectDTO managedObject, Object param);
}
