package com.brireria.vxipmi.coding.rmcp;

/**
 * Writes RMCP messages: version, reserved byte, sequence number, class, then the data.
 */
public final class RmcpEncoder {

	public static byte[] encode(RmcpMessage message) {
		byte[] data = message.getData();
		byte[] result = new byte[data.length + 4];
		result[0] = RmcpConstants.RMCPv1_0;
		// Byte 1 is the reserved byte; it stays 0 because a new array is zero-filled.
		result[2] = message.getSequenceNumber();
		result[3] = message.getMessageClass();
		System.arraycopy(data, 0, result, 4, data.length);
		return result;
	}

	private RmcpEncoder() {
	}
}
