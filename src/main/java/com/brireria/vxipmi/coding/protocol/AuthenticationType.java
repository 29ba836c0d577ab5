package com.brireria.vxipmi.coding.protocol;

/**
 * Authentication type byte that starts an IPMI session header.
 */
public enum AuthenticationType {
	None(0x00), RMCPPlus(0x06);

	private final int code;

	AuthenticationType(int code) {
		this.code = code;
	}

	public byte getCode() {
		// The stored int is narrowed to the single header byte.
		return (byte) code;
	}
}
