package com.brireria.vxipmi.coding.rmcp;

/**
 * An RMCP message: its sequence number, its class and the data that follows the 4-byte header.
 */
public class RmcpMessage {

	private final byte sequenceNumber;
	private final byte messageClass;
	private final byte[] data;

	/**
	 * data is only what follows the 4-byte header, which RmcpEncoder prepends. The array is stored
	 * as given, not copied.
	 */
	public RmcpMessage(byte sequenceNumber, byte messageClass, byte[] data) {
		this.sequenceNumber = sequenceNumber;
		this.messageClass = messageClass;
		this.data = data;
	}

	public byte getSequenceNumber() {
		return sequenceNumber;
	}

	public byte getMessageClass() {
		return messageClass;
	}

	public byte[] getData() {
		return data;
	}
}
