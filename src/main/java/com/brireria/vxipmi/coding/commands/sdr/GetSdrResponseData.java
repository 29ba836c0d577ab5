package com.brireria.vxipmi.coding.commands.sdr;

import com.brireria.vxipmi.coding.commands.ResponseData;
import com.brireria.vxipmi.common.TypeConverter;

import java.util.Arrays;

/**
 * Answer to {@link GetSdr}: the id of the next record, then the bytes read.
 */
public class GetSdrResponseData implements ResponseData {

	private final int nextRecordId;
	private final byte[] sensorRecordData;

	GetSdrResponseData(byte[] data) {
		// The first two bytes, little-endian, give the record id to pass to the next GetSdr.
		nextRecordId = (int) TypeConverter.littleEndianToLong(data, 0, 2);
		// The rest is the record's bytes from the requested offset. Data shorter than 2 bytes
		// throws.
		sensorRecordData = Arrays.copyOfRange(data, 2, data.length);
	}

	/**
	 * @return the next record id; 0xFFFF after the last record
	 */
	public int getNextRecordId() {
		return nextRecordId;
	}

	public byte[] getSensorRecordData() {
		return sensorRecordData;
	}
}
