/*
 * Builds the request that asks the repository for a reservation id: a fixed network function and
 * command code, no request body, and an answer wrapped as ReserveSdrRepositoryResponseData.
 */
package com.brireria.vxipmi.coding.commands.sdr;

import com.brireria.vxipmi.coding.commands.IpmiCommandCoder;
import com.brireria.vxipmi.coding.commands.IpmiVersion;
import com.brireria.vxipmi.coding.commands.ResponseData;
import com.brireria.vxipmi.coding.protocol.AuthenticationType;
import com.brireria.vxipmi.coding.security.CipherSuite;

/**
 * Reserve SDR Repository: a reservation id for partial SDR reads.
 */
public class ReserveSdrRepository extends IpmiCommandCoder {

	public ReserveSdrRepository(IpmiVersion version, CipherSuite cipherSuite,
			AuthenticationType authenticationType) {
		super(version, cipherSuite, authenticationType);
	}

	@Override
	public byte getNetworkFunction() {
		return 0x0A;
	}

	@Override
	public byte getCommandCode() {
		return 0x22;
	}

	@Override
	public byte[] getRequestData() {
		// The command takes no parameters, so the body is an empty array rather than null.
		return new byte[0];
	}

	@Override
	public ResponseData getResponseData(byte[] data) {
		return new ReserveSdrRepositoryResponseData(data);
	}
}
