package com.brireria.vxipmi.coding.commands.sdr;

import com.brireria.vxipmi.coding.commands.ResponseData;
import com.brireria.vxipmi.coding.commands.sdr.record.FullSensorRecord;
import com.brireria.vxipmi.coding.commands.sdr.record.ReadingType;
import com.brireria.vxipmi.coding.commands.sdr.record.SensorType;
import com.brireria.vxipmi.common.TypeConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer to {@link GetSensorReading}: reading, flags, state bits 0..7 and, if present, 8..14.
 */
public class GetSensorReadingResponseData implements ResponseData {

	/** Event offsets of the threshold status bits: LNC, LC, LNR low, UNC, UC, UNR high. */
	private static final int[] THRESHOLD_OFFSETS = { 0x00, 0x02, 0x04, 0x07, 0x09, 0x0B };

	private final byte[] data;

	GetSensorReadingResponseData(byte[] data) {
		this.data = data;
	}

	public double getSensorReading(FullSensorRecord record) {
		return record.convert(getPlainSensorReading());
	}

	public int getPlainSensorReading() {
		// Byte 0 is the raw reading as 0..255. getSensorReading converts it with the record's
		// factors.
		return TypeConverter.byteToInt(data[0]);
	}

	/**
	 * @return the most severe threshold crossed; Invalid when the reading is unavailable
	 */
	public SensorState getSensorState() {
		// Under three bytes there is no threshold status byte. Bit 5 of byte 1 set means the
		// reading is unavailable.
		if (data.length < 3 || (data[1] & 0x20) != 0) {
			return SensorState.Invalid;
		}
		// values() runs in declaration order, so the first match is the most severe. Ok and
		// Invalid have mask 0 and never match here.
		for (SensorState state : SensorState.values()) {
			if ((data[2] & state.mask) != 0) {
				return state;
			}
		}
		return SensorState.Ok;
	}

	/**
	 * For threshold sensors (event/reading type 01) the six threshold status bits give their
	 * threshold events; otherwise each set bit is a state offset (0..14).
	 */
	public List<ReadingType> getStatesAsserted(SensorType sensorType, int eventReadingType) {
		// Byte 2 holds state bits 0..7 and byte 3 bits 8..14, low byte first. A three-byte answer
		// reads byte 2 alone.
		int bits = (int) TypeConverter.littleEndianToLong(data, 2, Math.min(2, data.length - 2));
		boolean threshold = eventReadingType == 1;
		List<ReadingType> result = new ArrayList<ReadingType>();
		// For threshold sensors, bit i maps to THRESHOLD_OFFSETS[i]. For example, bit 3 (UNC)
		// gives offset 7, UpperNonCriticalGoingHigh.
		for (int i = 0; i < (threshold ? 6 : 15); i++) {
			if ((bits >> i & 1) != 0) {
				result.add(ReadingType.parseInt(sensorType, eventReadingType,
						threshold ? THRESHOLD_OFFSETS[i] : i));
			}
		}
		return result;
	}
}
