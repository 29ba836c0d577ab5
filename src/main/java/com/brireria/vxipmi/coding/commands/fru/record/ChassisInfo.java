package com.brireria.vxipmi.coding.commands.fru.record;

import com.brireria.vxipmi.common.TypeConverter;

/**
 * The chassis info area of a FRU inventory.
 */
public class ChassisInfo extends FruRecord {

	private final int chassisType;

	public ChassisInfo(byte[] data, int start) {
		// Fields start at byte 3, after the chassis type. Two are fixed; the rest are custom.
		super(data, start, 3, 2);
		chassisType = TypeConverter.byteToInt(data[start + 2]);
	}

	/**
	 * @return the chassis type code (SMBIOS numbering)
	 */
	public String getChassisType() {
		return Integer.toString(chassisType);
	}

	public String getChassisPartNumber() {
		return field(0);
	}

	public String getChassisSerialNumber() {
		return field(1);
	}

	public String[] getCustomChassisInfo() {
		return customFields();
	}
}
