package com.brireria.vxipmi.common;

import java.nio.charset.StandardCharsets;

/**
 * Conversions between the bytes of IPMI messages and Java numbers.
 */
public final class TypeConverter {

	private static final String BCD_PLUS = "0123456789 -.???";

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
			// Works from the last byte back. For {0x34, 0x12}, the result is 0x1234. A length over
			// 8 shifts the high bytes out.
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
			// Bytes of value above length are dropped.
			result[i] = (byte) (value >> (8 * i));
		}
		return result;
	}

	/**
	 * Decodes a type/length field of FRU or SDR data by its type: 0 binary (as hex), 1 BCD plus,
	 * 2 6-bit ASCII packed from the least significant bit, 3 8-bit ASCII (Latin-1).
	 */
	public static String decodeText(int type, byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		// 8-bit ASCII is decoded whole, before the byte loop. Any type other than 0, 1 or 3 is
		// read as 6-bit ASCII.
		if (type == 3) {
			return new String(bytes, StandardCharsets.ISO_8859_1);
		}
		int bits = 0, buffer = 0;
		for (byte b : bytes) {
			int v = byteToInt(b);
			if (type == 0) {
				sb.append(String.format("%02x", v));
			} else if (type == 1) {
				// High nibble first: 0xAB gives " -".
				sb.append(BCD_PLUS.charAt(v >> 4)).append(BCD_PLUS.charAt(v & 0x0F));
			} else {
				// New bits go above those left over. Each 6 bits give one character from 0x20 up.
				// Three bytes give four characters, and fewer than 6 leftover bits are dropped.
				buffer |= v << bits;
				for (bits += 8; bits >= 6; bits -= 6, buffer >>= 6) {
					sb.append((char) (0x20 + (buffer & 0x3F)));
				}
			}
		}
		return sb.toString();
	}
	private TypeConverter() {
	}
}
