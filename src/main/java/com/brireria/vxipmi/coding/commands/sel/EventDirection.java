package com.brireria.vxipmi.coding.commands.sel;

/**
 * Direction of a SEL event, bit 7 of its event/reading type byte.
 */
public enum EventDirection {
	/**
	 * SelRecord picks Deassertion when bit 7 is set, and Assertion when it is clear.
	 */
	Assertion, Deassertion
}
