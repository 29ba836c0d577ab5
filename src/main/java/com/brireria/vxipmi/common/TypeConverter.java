package com.brireria.vxipmi.common;

/**
 * Conversions between the bytes of IPMI messages and Java numbers.
 */
public final class TypeConverter {

	/**
	 * Reads a byte as unsigned: -1 becomes 255.
	 */
	public static int byteToInt(byte value) {
		return value & 0xFF;
	}

	/**
	 * Reads length bytes from offset as one unsigned number, least significant byte first, as
	 * IPMI sends multi-byte fields.
	 */
	public static long littleEndianToLong(byte[] data, int offset, int length) {
		long result = 0;
		for (int i = length - 1; i >= 0; i--) {
			result = (result << 8) | byteToInt(data[offset + i]);
		}
		return result;
	}

	/**
	 * Writes length bytes of value, least significant byte first.
	 */
	public static byte[] longToLittleEndian(long value, int length) {
		byte[] result = new byte[length];
		for (int i = 0; i < length; i++) {
			result[i] = (byte) (value >> (8 * i));
		}
		return result;
	}

	private TypeConverter() {
	}
}
