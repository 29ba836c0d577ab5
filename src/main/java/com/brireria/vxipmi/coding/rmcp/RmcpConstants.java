package com.brireria.vxipmi.coding.rmcp;

/**
 * Class containing constants used in RMCP protocol.
 * 
 */
public final class RmcpConstants {

	public static final byte RMCPv1_0 = (byte) 0x06;
	public static final int ASFIANA = 0x000011BE;

	/**
	 * RMCP message classes.
	 */
	public static final byte CLASS_ASF = (byte) 0x06;
	public static final byte CLASS_IPMI = (byte) 0x07;

	/**
	 * RMCP sequence number that asks for no RMCP acknowledgement.
	 */
	public static final byte NO_ACK = (byte) 0xFF;

	/**
	 * The cast keeps 0x80, which is 128, in a byte, where it reads as -128.
	 */
	public static final byte PRESENCE_PING = (byte) 0x80;

	private RmcpConstants() {
	}
}
