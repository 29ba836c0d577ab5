/*
 * Turns a sensor record's unit byte into a named unit by using the code as an index into the
 * constants, so their declaration order is the encoding.
 */
package com.brireria.vxipmi.coding.commands.sdr.record;

/**
 * IPMI sensor unit type codes (0..92), declared in code order so that the ordinal is the code.
 */
public enum SensorUnit {
	Unspecified, DegreesC, DegreesF, Kelvin, Volts, Amps, Watts, Joules, Coulombs, VoltAmperes,
	Nits, Lumen, Lux, Candela, KiloPascal, Psi, Newton, Cfm, Rpm, Hz, MicroSecond, MilliSecond,
	Second, Minute, Hour, Day, Week, Mil, Inches, Feet, CubicInches, CubicFeet, Millimeters,
	Centimeters, Meters, CubicCentimeters, CubicMeters, Liters, FluidOunce, Radians, Steradians,
	Revolutions, Cycles, Gravities, Ounce, Pound, FootPound, OunceInch, Gauss, Gilberts, Henry,
	Millihenry, Farad, Microfarad, Ohms, Siemens, Mole, Becquerel, Ppm, Reserved, Decibels, DbA,
	DbC, Gray, Sievert, ColorTempKelvin, Bit, Kilobit, Megabit, Gigabit, Byte, Kilobyte, Megabyte,
	Gigabyte, Word, Dword, Qword, Line, Hit, Miss, Retry, Reset, Overflow, Underrun, Collision,
	Packets, Messages, Characters, Error, CorrectableError, UncorrectableError, FatalError, Grams;

	public static SensorUnit parseInt(int code) {
		// Codes past the last constant, such as 200, read as Unspecified, while a negative code
		// throws ArrayIndexOutOfBoundsException. Moving or removing any constant, Reserved
		// included, shifts every later code.
		return code < values().length ? values()[code] : Unspecified;
	}
}
