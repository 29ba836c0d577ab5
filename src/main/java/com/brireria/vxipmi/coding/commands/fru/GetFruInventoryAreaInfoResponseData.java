package com.brireria.vxipmi.coding.commands.fru;

import com.brireria.vxipmi.coding.commands.ResponseData;
import com.brireria.vxipmi.common.TypeConverter;

/**
 * Answer to {@link GetFruInventoryAreaInfo}.
 */
public class GetFruInventoryAreaInfoResponseData implements ResponseData {

	private final int fruInventoryAreaSize;
	private final BaseUnit fruUnit;

	GetFruInventoryAreaInfoResponseData(byte[] data) {
		// Two bytes little-endian: 00 01 gives 256.
		fruInventoryAreaSize = (int) TypeConverter.littleEndianToLong(data, 0, 2);
		// The access byte follows the size. Data shorter than 3 bytes throws.
		fruUnit = BaseUnit.parseInt(data[2]);
	}

	/**
	 * @return the inventory area size as the BMC gives it
	 */
	public int getFruInventoryAreaSize() {
		return fruInventoryAreaSize;
	}

	public BaseUnit getFruUnit() {
		return fruUnit;
	}
}
