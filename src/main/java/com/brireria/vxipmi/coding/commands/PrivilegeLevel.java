package com.brireria.vxipmi.coding.commands;

/**
 * Privilege levels of an IPMI session, with their IPMI numbers.
 */
public enum PrivilegeLevel {
	/**
	 * The code goes as the requested privilege in Get Channel Authentication Capabilities, Open
	 * Session and RAKP 1.
	 */
	Callback(1), User(2), Operator(3), Administrator(4);

	private final int code;

	PrivilegeLevel(int code) {
		this.code = code;
	}

	public byte getCode() {
		return (byte) code;
	}
}
