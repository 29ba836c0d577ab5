// Stands in for the eNMS host.
package com.brireria.eNetworkManagementSystem.probing.sensor;

import java.util.Map;

import com.brireria.eNetworkManagementSystem.core.dto.DeviceDTO;

public interface SensorProbingModule {
	Float probe(DeviceDTO device, Long managedObjectId, Map<String, Object> params, Integer timeout,
			boolean discoveryLaunch, boolean acquireSingleSample) throws Exception;
}
