// Stands in for the eNMS host.
package com.brireria.eNetworkManagementSystem.core.dto;

public class DeviceDTO {
	private long deviceId;
	private String address;
	private GroupDTO group;

	public long getDeviceId() {
		return deviceId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public GroupDTO getGroup() {
		return group;
	}
}
