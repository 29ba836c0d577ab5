package com.brireria.vxipmi.coding.commands;

import com.brireria.vxipmi.coding.protocol.AuthenticationType;
import com.brireria.vxipmi.coding.security.CipherSuite;

/**
 * Base of the IPMI commands: each gives its network function, command code and request data,
 * and decodes the data of its answer. The version, cipher suite and authentication type tell
 * the connector how to wrap the request.
 */
public abstract class IpmiCommandCoder {

	private final IpmiVersion version;
	private final CipherSuite cipherSuite;
	private final AuthenticationType authenticationType;

	/**
	 * V15 sends a plain IPMI 1.5 packet outside any session. V20 sends an RMCP+ packet of the open
	 * session, protected as the cipher suite says.
	 */
	protected IpmiCommandCoder(IpmiVersion version, CipherSuite cipherSuite,
			AuthenticationType authenticationType) {
		this.version = version;
		this.cipherSuite = cipherSuite;
		this.authenticationType = authenticationType;
	}

	public IpmiVersion getIpmiVersion() {
		return version;
	}

	public CipherSuite getCipherSuite() {
		return cipherSuite;
	}

	public AuthenticationType getAuthenticationType() {
		return authenticationType;
	}

	/**
	 * The connector accepts as the answer only a message whose network function is this one plus
	 * one.
	 */
	public abstract byte getNetworkFunction();

	public abstract byte getCommandCode();

	/**
	 * @return the request data that follows the command code
	 */
	public abstract byte[] getRequestData();

	/**
	 * @param data
	 *            the answer's data after a completion code of 00
	 */
	public abstract ResponseData getResponseData(byte[] data);
}
