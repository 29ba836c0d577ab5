package com.brireria.vxipmi.coding.commands.chassis;

import com.brireria.vxipmi.coding.commands.ResponseData;

/**
 * Answer to {@link GetChassisStatus}; its first byte is the current power state.
 */
public class GetChassisStatusResponseData implements ResponseData {

	private final byte currentPowerState;

	GetChassisStatusResponseData(byte[] data) {
		// An answer without data throws ArrayIndexOutOfBoundsException.
		currentPowerState = data[0];
	}

	public boolean isPowerOn() {
		// Bit 0 of the current power state byte is set while power is on.
		return (currentPowerState & 1) != 0;
	}
}
