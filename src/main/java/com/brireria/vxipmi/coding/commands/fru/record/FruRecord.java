package com.brireria.vxipmi.coding.commands.fru.record;

import com.brireria.vxipmi.common.TypeConverter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An info area of a FRU inventory: its type/length fields decoded to text, the fixed ones
 * first, then the custom ones.
 */
public abstract class FruRecord {

	private static final String BCD_PLUS = "0123456789 -.???";

	private final List<String> fields = new ArrayList<String>();
	private final int fixedFields;

	/**
	 * @param start
	 *            offset of the area in data
	 * @param first
	 *            offset of the first field in the area
	 * @param fixedFields
	 *            number of fields before the custom ones
	 */
	protected FruRecord(byte[] data, int start, int first, int fixedFields) {
		this.fixedFields = fixedFields;
		int end = Math.min(start + TypeConverter.byteToInt(data[start + 1]) * 8, data.length);
		for (int i = start + first; i < end && data[i] != (byte) 0xC1;) {
			int next = i + 1 + (data[i] & 0x3F);
			if (next > end) {
				break;
			}
			fields.add(decode(TypeConverter.byteToInt(data[i]) >> 6,
					Arrays.copyOfRange(data, i + 1, next)));
			i = next;
		}
	}

	/**
	 * @return the fixed field at index, "" when absent
	 */
	protected String field(int index) {
		return index < fields.size() ? fields.get(index) : "";
	}

	protected String[] customFields() {
		return fields.size() > fixedFields
				? fields.subList(fixedFields, fields.size()).toArray(new String[0])
				: new String[0];
	}

	/**
	 * Decodes a field by its type: 0 binary (as hex), 1 BCD plus, 2 6-bit ASCII packed, 3 8-bit
	 * ASCII.
	 */
	static String decode(int type, byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		if (type == 3) {
			return new String(bytes, StandardCharsets.ISO_8859_1);
		}
		int bits = 0, buffer = 0;
		for (byte b : bytes) {
			int v = TypeConverter.byteToInt(b);
			if (type == 0) {
				sb.append(String.format("%02x", v));
			} else if (type == 1) {
				sb.append(BCD_PLUS.charAt(v >> 4)).append(BCD_PLUS.charAt(v & 0x0F));
			} else {
				buffer |= v << bits;
				for (bits += 8; bits >= 6; bits -= 6, buffer >>= 6) {
					sb.append((char) (0x20 + (buffer & 0x3F)));
				}
			}
		}
		return sb.toString();
	}
}
