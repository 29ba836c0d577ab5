/*
 * Decodes a board info area of a FRU inventory: a manufacture date, then five fixed text fields
 * and any custom ones, with the text decoded by FruRecord.
 */
package com.brireria.vxipmi.coding.commands.fru.record;

import com.brireria.vxipmi.common.TypeConverter;

import java.util.Date;

/**
 * The board info area of a FRU inventory.
 */
public class BoardInfo extends FruRecord {

	/** 1996-01-01 00:00 UTC in milliseconds since 1970. */
	private static final long EPOCH_1996 = 820454400000L;

	private final Date manufactureDate;

	public BoardInfo(byte[] data, int start) {
		// Fields start at byte 6 of the area, after the 3-byte date at bytes 3 to 5.
		super(data, start, 6, 5);
		// The date is a little-endian count of minutes added to EPOCH_1996; a count of 60 lands
		// one hour after it.
		manufactureDate = new Date(
				EPOCH_1996 + TypeConverter.littleEndianToLong(data, start + 3, 3) * 60000);
	}

	public Date getManufactureDate() {
		return manufactureDate;
	}

	public String getBoardManufacturer() {
		return field(0);
	}

	public String getBoardProductName() {
		return field(1);
	}

	public String getBoardSerialNumber() {
		return field(2);
	}

	public String getBoardPartNumber() {
		return field(3);
	}

	public String getBoardFruFileId() {
		return field(4);
	}

	public String[] getCustomBoardInfo() {
		return customFields();
	}
}
