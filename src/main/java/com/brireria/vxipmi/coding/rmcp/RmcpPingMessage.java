package com.brireria.vxipmi.coding.rmcp;

/**
 * ASF presence ping: IANA 4542, type PRESENCE_PING, the message tag, and no data.
 */
public class RmcpPingMessage extends RmcpMessage {

	public RmcpPingMessage(int sequenceNumber) {
		super(RmcpConstants.NO_ACK, RmcpConstants.CLASS_ASF, pingData(sequenceNumber));
	}

	private static byte[] pingData(int tag) {
		byte[] data = new byte[8];
		for (int i = 0; i < 4; i++) {
			// Most significant byte first: i = 0 writes bits 31..24 of ASFIANA.
			data[i] = (byte) (RmcpConstants.ASFIANA >> (24 - 8 * i));
		}
		data[4] = RmcpConstants.PRESENCE_PING;
		// Only the low 8 bits of sequenceNumber become the tag; bytes 6 and 7 stay 0.
		data[5] = (byte) tag;
		return data;
	}
}
