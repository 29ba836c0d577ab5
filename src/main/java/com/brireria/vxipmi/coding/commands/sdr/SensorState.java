package com.brireria.vxipmi.coding.commands.sdr;

/**
 * State of a threshold sensor: the crossed thresholds, most severe first, with their status bits.
 */
public enum SensorState {
	/**
	 * Declaration order sets precedence: getSensorState returns the first constant whose mask bit
	 * is set.
	 */
	AboveUpperNonRecoverable(0x20), BelowLowerNonRecoverable(0x04), AboveUpperCritical(0x10),
	BelowLowerCritical(0x02), AboveUpperNonCritical(0x08), BelowLowerNonCritical(0x01), Ok(0),
	Invalid(0);

	final int mask;

	SensorState(int mask) {
		this.mask = mask;
	}
}
