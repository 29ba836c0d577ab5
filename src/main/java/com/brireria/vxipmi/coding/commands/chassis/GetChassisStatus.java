/*
 * Get Chassis Status request: it sends no data and wraps the answer in
 * GetChassisStatusResponseData.
 */
package com.brireria.vxipmi.coding.commands.chassis;

import com.brireria.vxipmi.coding.commands.IpmiCommandCoder;
import com.brireria.vxipmi.coding.commands.IpmiVersion;
import com.brireria.vxipmi.coding.commands.ResponseData;
import com.brireria.vxipmi.coding.protocol.AuthenticationType;
import com.brireria.vxipmi.coding.security.CipherSuite;

/**
 * Get Chassis Status: the chassis power state.
 */
public class GetChassisStatus extends IpmiCommandCoder {

	public GetChassisStatus(IpmiVersion version, CipherSuite cipherSuite,
			AuthenticationType authenticationType) {
		super(version, cipherSuite, authenticationType);
	}

	@Override
	public byte getNetworkFunction() {
		// exchangeMessage accepts only an answer whose netFn is 0x01, this value plus one.
		return 0x00;
	}

	@Override
	public byte getCommandCode() {
		return 0x01;
	}

	@Override
	public byte[] getRequestData() {
		// With no request data, the IPMI message the connector builds is 7 bytes long.
		return new byte[0];
	}

	@Override
	public ResponseData getResponseData(byte[] data) {
		return new GetChassisStatusResponseData(data);
	}
}
