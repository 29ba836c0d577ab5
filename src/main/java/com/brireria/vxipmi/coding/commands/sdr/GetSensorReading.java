/*
 * Describes one Get Sensor Reading request: a fixed network function and command code, a one-byte
 * body holding the sensor number, and a parser that wraps the answer bytes so they can later be
 * decoded against the sensor's record.
 */
package com.brireria.vxipmi.coding.commands.sdr;

import com.brireria.vxipmi.coding.commands.IpmiCommandCoder;
import com.brireria.vxipmi.coding.commands.IpmiVersion;
import com.brireria.vxipmi.coding.commands.ResponseData;
import com.brireria.vxipmi.coding.protocol.AuthenticationType;
import com.brireria.vxipmi.coding.security.CipherSuite;

/**
 * Get Sensor Reading: the raw reading and state bits of a sensor.
 */
public class GetSensorReading extends IpmiCommandCoder {

	private final int sensorNumber;

	public GetSensorReading(IpmiVersion version, CipherSuite cipherSuite,
			AuthenticationType authenticationType, int sensorNumber) {
		super(version, cipherSuite, authenticationType);
		this.sensorNumber = sensorNumber;
	}

	@Override
	public byte getNetworkFunction() {
		return 0x04;
	}

	@Override
	public byte getCommandCode() {
		return 0x2D;
	}

	@Override
	public byte[] getRequestData() {
		// Only the low eight bits go out, so sensor number 0x130 is sent as 0x30.
		return new byte[] { (byte) sensorNumber };
	}

	@Override
	public ResponseData getResponseData(byte[] data) {
		return new GetSensorReadingResponseData(data);
	}
}
