package com.brireria.vxipmi.coding.commands.sdr.record;

/**
 * Compact sensor record (type 02): a sensor without conversion factors or thresholds.
 */
public class CompactSensorRecord extends CommonSensorRecord {

	CompactSensorRecord(byte[] data) {
		// Index 31 is this record's id string type/length byte, where getName starts reading.
		super(data, 31);
	}
}
