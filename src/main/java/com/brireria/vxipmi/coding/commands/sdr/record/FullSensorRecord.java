package com.brireria.vxipmi.coding.commands.sdr.record;

/**
 * Full sensor record (type 01): a sensor with its conversion factors and thresholds.
 */
public class FullSensorRecord extends CommonSensorRecord {

	FullSensorRecord(byte[] data) {
		super(data, 47);
	}

	/**
	 * Converts a raw value by the record's analog data format, M, B, exponents and
	 * linearization: y = L((M*x + B*10^Bexp) * 10^Rexp). NaN when the sensor has no analog
	 * reading.
	 */
	public double convert(int rawValue) {
		double x;
		// Bits 7:6 of byte 20: 0 is unsigned, 1 ones' complement, 2 two's complement, and 3 means
		// no analog reading.
		switch (unsigned(20) >> 6) {
		case 0:
			x = rawValue;
			break;
		case 1:
			// Ones' complement: 0xFE becomes -1 and 0xFF becomes 0.
			x = (rawValue & 0x80) != 0 ? rawValue - 0xFF : rawValue;
			break;
		case 2:
			x = (byte) rawValue;
			break;
		default:
			return Double.NaN;
		}
		// M is 10 bits: the low eight in byte 24 and the top two in bits 7:6 of byte 25. For
		// example, 0x3FF gives -1.
		int m = signed(unsigned(24) | (unsigned(25) & 0xC0) << 2, 10);
		int b = signed(unsigned(26) | (unsigned(27) & 0xC0) << 2, 10);
		// Byte 29 holds R exp in the high nibble and B exp in the low one, both signed. For
		// example, 0xF0 with M=2, B=0 and x=100 gives 20.
		double y = scale(m * x + scale(b, signed(unsigned(29), 4)), signed(unsigned(29) >> 4, 4));
		// Codes above 0x0B in the low seven bits return the linear value.
		switch (unsigned(23) & 0x7F) {
		case 0x01:
			return Math.log(y);
		case 0x02:
			return Math.log10(y);
		case 0x03:
			return Math.log(y) / Math.log(2);
		case 0x04:
			return Math.exp(y);
		case 0x05:
			return Math.pow(10, y);
		case 0x06:
			return Math.pow(2, y);
		case 0x07:
			return 1 / y;
		case 0x08:
			return y * y;
		case 0x09:
			return y * y * y;
		case 0x0A:
			return Math.sqrt(y);
		case 0x0B:
			return Math.cbrt(y);
		default:
			return y;
		}
	}

	/** Sign-extends the low bits of value as a two's complement number. */
	private static int signed(int value, int bits) {
		// Example: signed(0x3FF, 10) is -1, while signed(0x1FF, 10) stays 511.
		return value << (32 - bits) >> (32 - bits);
	}

	/** value * 10^exponent; dividing for negative exponents keeps decimal results exact. */
	private static double scale(double value, int exponent) {
		return exponent < 0 ? value / Math.pow(10, -exponent) : value * Math.pow(10, exponent);
	}

	public double getUpperCriticalThreshold() {
		return convert(unsigned(37));
	}

	public double getUpperNonCriticalThreshold() {
		return convert(unsigned(38));
	}

	public double getLowerCriticalThreshold() {
		return convert(unsigned(40));
	}

	public double getLowerNonCriticalThreshold() {
		return convert(unsigned(41));
	}
}
