package com.brireria.vxipmi.coding.commands.sdr.record;

import com.brireria.vxipmi.common.TypeConverter;

/**
 * An SDR record. Records other than full and compact sensor records are kept as this class.
 */
public class SensorRecord {

	/** The whole record, header included. */
	protected final byte[] data;

	protected SensorRecord(byte[] data) {
		this.data = data;
	}

	/**
	 * @param recordData
	 *            the whole record, header included
	 */
	public static SensorRecord populateSensorRecord(byte[] recordData) {
		// Byte 3 of the header is the record type. Any other type stays a plain SensorRecord,
		// which offers only getId.
		switch (recordData[3]) {
		case RecordTypes.FullSensorRecord:
			return new FullSensorRecord(recordData);
		case RecordTypes.CompactSensorRecord:
			return new CompactSensorRecord(recordData);
		default:
			return new SensorRecord(recordData);
		}
	}

	/**
	 * @return the SDR record id
	 */
	public int getId() {
		// The record id is bytes 0 and 1, low byte first.
		return (int) TypeConverter.littleEndianToLong(data, 0, 2);
	}

	/**
	 * @return byte i of the record (0-based) as 0..255
	 */
	int unsigned(int i) {
		return TypeConverter.byteToInt(data[i]);
	}
}
