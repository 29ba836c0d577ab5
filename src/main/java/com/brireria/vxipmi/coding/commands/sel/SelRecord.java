package com.brireria.vxipmi.coding.commands.sel;

import com.brireria.vxipmi.coding.commands.sdr.record.ReadingType;
import com.brireria.vxipmi.coding.commands.sdr.record.SensorType;
import com.brireria.vxipmi.common.TypeConverter;

import java.util.Date;

/**
 * A system event record of the SEL.
 */
public class SelRecord {

	private final int recordId;
	private final Date timestamp;
	private final SensorType sensorType;
	private final EventDirection eventDirection;
	private final ReadingType event;

	/**
	 * Decodes the 16 record bytes: id, type, timestamp (seconds since 1970), generator, version,
	 * sensor type, sensor number, direction and event type, then event data 1 holding the offset.
	 */
	public SelRecord(byte[] data) {
		recordId = (int) TypeConverter.littleEndianToLong(data, 0, 2);
		// Bytes 3..6 are seconds. Multiplying the long by 1000 gives Date milliseconds without
		// overflow.
		timestamp = new Date(TypeConverter.littleEndianToLong(data, 3, 4) * 1000);
		sensorType = SensorType.parseInt(TypeConverter.byteToInt(data[10]));
		eventDirection = (data[12] & 0x80) != 0 ? EventDirection.Deassertion
				: EventDirection.Assertion;
		// Bit 7 of byte 12 is the direction, so it is masked off before matching the event/reading
		// type. The low nibble of event data 1 is the offset, 0..15.
		event = ReadingType.parseInt(sensorType, data[12] & 0x7F, data[13] & 0x0F);
	}

	public int getRecordId() {
		return recordId;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public SensorType getSensorType() {
		return sensorType;
	}

	public EventDirection getEventDirection() {
		return eventDirection;
	}

	public ReadingType getEvent() {
		return event;
	}
}
