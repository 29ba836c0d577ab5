/*
 * Get SDR request: it reads part or all of one SDR record under a reservation id. The answer is
 * wrapped in GetSdrResponseData, whose next record id names the record that follows.
 */
package com.brireria.vxipmi.coding.commands.sdr;

import com.brireria.vxipmi.coding.commands.IpmiCommandCoder;
import com.brireria.vxipmi.coding.commands.IpmiVersion;
import com.brireria.vxipmi.coding.commands.ResponseData;
import com.brireria.vxipmi.coding.protocol.AuthenticationType;
import com.brireria.vxipmi.coding.security.CipherSuite;
import com.brireria.vxipmi.common.TypeConverter;

/**
 * Get SDR: count bytes of an SDR record from offset; a count of 0xFF reads the whole record.
 */
public class GetSdr extends IpmiCommandCoder {

	private final int reservationId;
	private final int recordId;
	private final int offset;
	private final int count;

	public GetSdr(IpmiVersion version, CipherSuite cipherSuite,
			AuthenticationType authenticationType, int reservationId, int recordId) {
		// Offset 0 and count 0xFF read the whole record in one request.
		this(version, cipherSuite, authenticationType, reservationId, recordId, 0, 0xFF);
	}

	public GetSdr(IpmiVersion version, CipherSuite cipherSuite,
			AuthenticationType authenticationType, int reservationId, int recordId,
			int offset, int count) {
		super(version, cipherSuite, authenticationType);
		this.reservationId = reservationId;
		this.recordId = recordId;
		this.offset = offset;
		this.count = count;
	}

	@Override
	public byte getNetworkFunction() {
		// Same netFn 0x0A as the FRU commands.
		return 0x0A;
	}

	@Override
	public byte getCommandCode() {
		return 0x23;
	}

	@Override
	public byte[] getRequestData() {
		// Both ids go out as 2-byte little-endian values: record id 0x0102 is sent as 0x02, 0x01.
		byte[] reservation = TypeConverter.longToLittleEndian(reservationId, 2);
		byte[] record = TypeConverter.longToLittleEndian(recordId, 2);
		// Offset and count are one byte each, so values above 255 keep only their low 8 bits.
		return new byte[] { reservation[0], reservation[1], record[0], record[1], (byte) offset,
				(byte) count };
	}

	@Override
	public ResponseData getResponseData(byte[] data) {
		return new GetSdrResponseData(data);
	}
}
