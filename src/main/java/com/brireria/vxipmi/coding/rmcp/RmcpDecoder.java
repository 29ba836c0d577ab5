package com.brireria.vxipmi.coding.rmcp;

import java.util.Arrays;

/**
 * Reads the RMCP header of a received packet and hands back the rest as the message data.
 */
public final class RmcpDecoder {

	public static RmcpMessage decode(byte[] packet) {
		// The length check runs first, so short packets fail with this exception rather than an
		// index error.
		if (packet.length < 4 || packet[0] != RmcpConstants.RMCPv1_0) {
			throw new IllegalArgumentException("Not an RMCP 1.0 message");
		}
		// Per RMCP, byte 2 is the sequence number and byte 3 the message class. Byte 1 is not
		// read.
		return new RmcpMessage(packet[2], packet[3], Arrays.copyOfRange(packet, 4, packet.length));
	}

	private RmcpDecoder() {
	}
}
