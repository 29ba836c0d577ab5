// Stands in for the eNMS host.
package com.brireria.eNetworkManagementSystem.core.dto;

import java.util.ArrayList;
import java.util.Collection;

public class SensorDTO {
	private Long sensorId;
	private Collection<SensorSpecificDataDTO> sensorSpecificData = new ArrayList<>();

	public Long getSensorId() {
		return sensorId;
	}

	public void setSensorId(Long sensorId) {
		this.sensorId = sensorId;
	}

	public Collection<SensorSpecificDataDTO> getSensorSpecificData() {
		return sensorSpecificData;
	}
}
