/*
 * Builds a Get SEL Entry request for one record under a reservation, asking for the whole record,
 * and wraps the answer as GetSelEntryResponseData.
 */
package com.brireria.vxipmi.coding.commands.sel;

import com.brireria.vxipmi.coding.commands.IpmiCommandCoder;
import com.brireria.vxipmi.coding.commands.IpmiVersion;
import com.brireria.vxipmi.coding.commands.ResponseData;
import com.brireria.vxipmi.coding.protocol.AuthenticationType;
import com.brireria.vxipmi.coding.security.CipherSuite;
import com.brireria.vxipmi.common.TypeConverter;

/**
 * Get SEL Entry command, reading the whole record.
 */
public class GetSelEntry extends IpmiCommandCoder {

	private final int reservationId;
	private final int recordId;

	public GetSelEntry(IpmiVersion version, CipherSuite cipherSuite,
			AuthenticationType authenticationType, int reservationId, int recordId) {
		super(version, cipherSuite, authenticationType);
		this.reservationId = reservationId;
		this.recordId = recordId;
	}

	@Override
	public byte getNetworkFunction() {
		return 0x0A;
	}

	@Override
	public byte getCommandCode() {
		return 0x43;
	}

	@Override
	public byte[] getRequestData() {
		// Six bytes: reservation id at 0..1, record id at 2..3, offset into the record at 4, and
		// bytes to read at 5.
		byte[] data = new byte[6];
		System.arraycopy(TypeConverter.longToLittleEndian(reservationId, 2), 0, data, 0, 2);
		System.arraycopy(TypeConverter.longToLittleEndian(recordId, 2), 0, data, 2, 2);
		// Byte 4 stays 0 from array creation, so the read starts at the record's first byte; 0xFF
		// in byte 5 asks for the rest of the record.
		data[5] = (byte) 0xFF;
		return data;
	}

	@Override
	public ResponseData getResponseData(byte[] data) {
		return new GetSelEntryResponseData(data);
	}
}
