// Stands in for the eNMS host.
package com.brireria.eNetworkManagementSystem.core.service;

import com.brireria.eNetworkManagementSystem.core.dto.SensorDTO;

public interface SensorService {
	SensorDTO getSensorById(Long sensorId, boolean withSpecificData);
}
