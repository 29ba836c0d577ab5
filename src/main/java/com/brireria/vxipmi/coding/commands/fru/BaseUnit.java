package com.brireria.vxipmi.coding.commands.fru;

/**
 * How a FRU device is accessed, by bytes or by words, and the size of that unit in bytes.
 */
public enum BaseUnit {
	/**
	 * The size is bytes per access. ReadFruData divides offsets and counts by it.
	 */
	Bytes(1), Words(2);

	private final int size;

	BaseUnit(int size) {
		this.size = size;
	}

	public int getSize() {
		return size;
	}

	/**
	 * Reads bit 0 of the access byte of the FRU inventory area info answer.
	 */
	public static BaseUnit parseInt(int value) {
		return (value & 1) == 0 ? Bytes : Words;
	}
}
