// Stands in for the eNMS host.
package com.brireria.eNetworkManagementSystem.core.dto;

public class IPDeviceDTO {
	private DeviceDTO nmsDevice;

	public DeviceDTO getNmsDevice() {
		return nmsDevice;
	}

	public void setNmsDevice(DeviceDTO nmsDevice) {
		this.nmsDevice = nmsDevice;
	}
}
