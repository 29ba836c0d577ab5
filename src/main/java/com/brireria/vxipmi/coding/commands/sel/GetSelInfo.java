/*
 * Builds the parameterless Get SEL Info request with a fixed network function and command code;
 * the answer bytes go to GetSelInfoResponseData, which keeps only the most recent addition time.
 */
package com.brireria.vxipmi.coding.commands.sel;

import com.brireria.vxipmi.coding.commands.IpmiCommandCoder;
import com.brireria.vxipmi.coding.commands.IpmiVersion;
import com.brireria.vxipmi.coding.commands.ResponseData;
import com.brireria.vxipmi.coding.protocol.AuthenticationType;
import com.brireria.vxipmi.coding.security.CipherSuite;

/**
 * Get SEL Info command.
 */
public class GetSelInfo extends IpmiCommandCoder {

	public GetSelInfo(IpmiVersion version, CipherSuite cipherSuite,
			AuthenticationType authenticationType) {
		super(version, cipherSuite, authenticationType);
	}

	@Override
	public byte getNetworkFunction() {
		return 0x0A;
	}

	@Override
	public byte getCommandCode() {
		return 0x40;
	}

	@Override
	public byte[] getRequestData() {
		// No request body: an empty array, not null.
		return new byte[0];
	}

	@Override
	public ResponseData getResponseData(byte[] data) {
		return new GetSelInfoResponseData(data);
	}
}
