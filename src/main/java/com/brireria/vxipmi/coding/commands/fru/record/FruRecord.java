package com.brireria.vxipmi.coding.commands.fru.record;

import com.brireria.vxipmi.common.TypeConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An info area of a FRU inventory: its type/length fields decoded to text, the fixed ones
 * first, then the custom ones.
 */
public abstract class FruRecord {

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
		// The area length at byte 1 counts 8-byte units. Decoding never reads past the data's end.
		int end = Math.min(start + TypeConverter.byteToInt(data[start + 1]) * 8, data.length);
		// A type/length byte of 0xC1 ends the field list.
		for (int i = start + first; i < end && data[i] != (byte) 0xC1;) {
			// The low 6 bits give the field length and the top 2 bits the text type. 0xC5 means
			// type 3, 5 bytes.
			int next = i + 1 + (data[i] & 0x3F);
			// A field running past the area's end stops decoding; the fields before it are kept.
			if (next > end) {
				break;
			}
			fields.add(TypeConverter.decodeText(TypeConverter.byteToInt(data[i]) >> 6,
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
}
