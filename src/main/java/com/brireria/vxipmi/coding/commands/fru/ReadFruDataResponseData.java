package com.brireria.vxipmi.coding.commands.fru;

import com.brireria.vxipmi.coding.commands.ResponseData;

import java.util.Arrays;

/**
 * Answer to {@link ReadFruData}: the bytes read.
 */
public class ReadFruDataResponseData implements ResponseData {

	private final byte[] fruData;

	/**
	 * @param data
	 *            the count returned, then the data
	 */
	public ReadFruDataResponseData(byte[] data) {
		// Drops the count byte the BMC returned. An empty answer throws IllegalArgumentException.
		fruData = Arrays.copyOfRange(data, 1, data.length);
	}

	public byte[] getFruData() {
		return fruData;
	}
}
