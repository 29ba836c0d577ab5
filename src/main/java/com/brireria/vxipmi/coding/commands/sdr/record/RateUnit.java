package com.brireria.vxipmi.coding.commands.sdr.record;

/**
 * Rate unit of a sensor (units 1, bits 5:3), in code order.
 */
public enum RateUnit {
	None, MicroSecond, MilliSecond, Second, Minute, Hour, Day;

	public static RateUnit parseInt(int code) {
		// Codes 7 and above read as None.
		return code < values().length ? values()[code] : None;
	}
}
