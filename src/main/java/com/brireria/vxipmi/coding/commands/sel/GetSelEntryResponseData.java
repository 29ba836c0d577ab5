/*
 * Splits a Get SEL Entry answer at construction into the next record id and a SelRecord built from
 * the remaining bytes.
 */
package com.brireria.vxipmi.coding.commands.sel;

import com.brireria.vxipmi.coding.commands.ResponseData;
import com.brireria.vxipmi.common.TypeConverter;

import java.util.Arrays;

/**
 * Answer to Get SEL Entry: the next record id, then the record.
 */
public class GetSelEntryResponseData implements ResponseData {

	private final int nextRecordId;
	private final SelRecord selRecord;

	public GetSelEntryResponseData(byte[] data) {
		nextRecordId = (int) TypeConverter.littleEndianToLong(data, 0, 2);
		// The copy starts at byte 2, so index 0 in SelRecord is the record's own id rather than
		// the next-record field.
		selRecord = new SelRecord(Arrays.copyOfRange(data, 2, data.length));
	}

	public int getNextRecordId() {
		return nextRecordId;
	}

	public SelRecord getSelRecord() {
		return selRecord;
	}
}
