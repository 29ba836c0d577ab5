package com.brireria.vxipmi.api.async;

import com.brireria.vxipmi.coding.commands.PrivilegeLevel;
import com.brireria.vxipmi.coding.security.CipherSuite;

import java.net.InetAddress;

/**
 * Identifies one connection of an IpmiConnector to a BMC, with the cipher suite and privilege
 * level its session uses.
 */
public class ConnectionHandle {

	/**
	 * Neither equals nor hashCode is overridden, so IpmiConnector finds a handle's session by
	 * identity. Keep using the same object for every call.
	 */
	private final InetAddress address;
	private final int port;
	/**
	 * Null until getChannelAuthenticationCapabilities sets it. openSession reads it and throws
	 * NullPointerException if it was never set.
	 */
	private CipherSuite cipherSuite;
	private PrivilegeLevel privilegeLevel;

	public ConnectionHandle(InetAddress address, int port) {
		this.address = address;
		this.port = port;
	}

	public InetAddress getAddress() {
		return address;
	}

	public int getPort() {
		return port;
	}

	public CipherSuite getCipherSuite() {
		return cipherSuite;
	}

	public void setCipherSuite(CipherSuite cipherSuite) {
		this.cipherSuite = cipherSuite;
	}

	public PrivilegeLevel getPrivilegeLevel() {
		return privilegeLevel;
	}

	public void setPrivilegeLevel(PrivilegeLevel privilegeLevel) {
		this.privilegeLevel = privilegeLevel;
	}
}
