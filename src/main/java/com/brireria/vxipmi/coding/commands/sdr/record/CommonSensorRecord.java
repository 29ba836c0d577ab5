package com.brireria.vxipmi.coding.commands.sdr.record;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The fields that full and compact sensor records hold at the same places.
 */
abstract class CommonSensorRecord extends SensorRecord {

	private static final String BCD_PLUS = "0123456789 -.:,_";

	/** Index of the id string type/length byte. */
	private final int nameIndex;

	CommonSensorRecord(byte[] data, int nameIndex) {
		super(data);
		this.nameIndex = nameIndex;
	}

	public byte getSensorNumber() {
		return data[7];
	}

	public SensorType getSensorType() {
		return SensorType.parseInt(unsigned(12));
	}

	public int getEventReadingType() {
		return unsigned(13);
	}

	public RateUnit getRateUnit() {
		return RateUnit.parseInt(unsigned(20) >> 3 & 0x07);
	}

	public SensorUnit getSensorBaseUnit() {
		return SensorUnit.parseInt(unsigned(21));
	}

	/**
	 * Decodes the id string by its type: 1 BCD plus, 2 6-bit ASCII packed, otherwise 8-bit.
	 */
	public String getName() {
		int type = unsigned(nameIndex) >> 6;
		byte[] bytes = Arrays.copyOfRange(data, nameIndex + 1,
				nameIndex + 1 + (unsigned(nameIndex) & 0x1F));
		if (type != 1 && type != 2) {
			return new String(bytes, StandardCharsets.ISO_8859_1);
		}
		StringBuilder sb = new StringBuilder();
		int bits = 0;
		int count = 0;
		for (byte b : bytes) {
			if (type == 1) {
				sb.append(BCD_PLUS.charAt(b >> 4 & 0x0F)).append(BCD_PLUS.charAt(b & 0x0F));
				continue;
			}
			// 6-bit characters are packed from the least significant bit of the first byte
			bits |= (b & 0xFF) << count;
			for (count += 8; count >= 6; count -= 6, bits >>= 6) {
				sb.append((char) (0x20 + (bits & 0x3F)));
			}
		}
		return sb.toString();
	}
}
