package com.brireria.vxipmi.coding.commands.sdr.record;

import com.brireria.vxipmi.common.TypeConverter;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The fields that full and compact sensor records hold at the same places.
 */
abstract class CommonSensorRecord extends SensorRecord {

	/** Index of the id string type/length byte. */
	private final int nameIndex;

	CommonSensorRecord(byte[] data, int nameIndex) {
		super(data);
		this.nameIndex = nameIndex;
	}

	public byte getSensorNumber() {
		// Returned as a signed byte, so sensor numbers above 127 come out negative.
		return data[7];
	}

	public SensorType getSensorType() {
		return SensorType.parseInt(unsigned(12));
	}

	public int getEventReadingType() {
		return unsigned(13);
	}

	public RateUnit getRateUnit() {
		// Bits 5:3 of byte 20. For example, 0x18 gives 3, which is Second.
		return RateUnit.parseInt(unsigned(20) >> 3 & 0x07);
	}

	public SensorUnit getSensorBaseUnit() {
		return SensorUnit.parseInt(unsigned(21));
	}

	/**
	 * Decodes the id string by its type; type 0 (Unicode) is read as 8-bit.
	 */
	public String getName() {
		// The top two bits are the type and the low five the length. For example, 0xC5 is type 3
		// with 5 bytes.
		int type = unsigned(nameIndex) >> 6;
		byte[] bytes = Arrays.copyOfRange(data, nameIndex + 1,
				nameIndex + 1 + (unsigned(nameIndex) & 0x1F));
		return type == 0 ? new String(bytes, StandardCharsets.ISO_8859_1)
				: TypeConverter.decodeText(type, bytes);
	}
}
