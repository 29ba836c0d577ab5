/*
 * Checks how raw readings convert to values through a full SDR built by hand, and how reading
 * types and sensor states decode from Get Sensor Reading answers. full sets only the fields the
 * conversion reads, so each test varies analog format, linearization, M, B or the two exponents.
 */
package com.brireria.vxipmi.coding.commands.sdr;

import static org.junit.Assert.assertEquals;

import com.brireria.vxipmi.coding.commands.sdr.record.FullSensorRecord;
import com.brireria.vxipmi.coding.commands.sdr.record.ReadingType;
import com.brireria.vxipmi.coding.commands.sdr.record.RecordTypes;
import com.brireria.vxipmi.coding.commands.sdr.record.SensorRecord;
import com.brireria.vxipmi.coding.commands.sdr.record.SensorType;

import java.util.Arrays;

import org.junit.Test;

public class SensorReadingTest {

	/** A full SDR with the given units 1, linearization, M, B and exponents; UC threshold 200. */
	private static FullSensorRecord full(int units1, int linearization, int m, int b, int rExp,
			int bExp) {
		// All 52 bytes start as zero; only the record type, units 1, linearization, M, B,
		// exponents and upper critical threshold are set.
		byte[] d = new byte[52];
		d[3] = RecordTypes.FullSensorRecord;
		d[20] = (byte) units1;
		d[23] = (byte) linearization;
		d[24] = (byte) m;
		// M and B are 10-bit signed numbers: the low 8 bits go in one byte and bits 9:8 in the top
		// two bits of the next. So 300 = 0x12C gives 0x2C and 0x40, and -3 gives 0xFD and 0xC0,
		// because the shift keeps the sign.
		d[25] = (byte) (m >> 2 & 0xC0);
		d[26] = (byte) b;
		d[27] = (byte) (b >> 2 & 0xC0);
		// The R exponent goes in the high nibble and the B exponent in the low one, each 4-bit
		// signed, so rExp -1 and bExp 1 give 0xF1. & binds before |, so only bExp is masked.
		d[29] = (byte) (rExp << 4 | bExp & 0x0F);
		d[37] = (byte) 200;
		return (FullSensorRecord) SensorRecord.populateSensorRecord(d);
	}

	private static GetSensorReadingResponseData answer(int... bytes) {
		byte[] data = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			data[i] = (byte) bytes[i];
		}
		return new GetSensorReadingResponseData(data);
	}

	private static double read(FullSensorRecord record, int raw) {
		// The raw reading is the first answer byte; the other two stay zero.
		return answer(raw, 0, 0).getSensorReading(record);
	}

	@Test
	public void convertsWithFactorsAndExponents() {
		FullSensorRecord r = full(0, 0, 2, -3, -1, 1);
		// Value = (M × raw + B × 10^Bexp) × 10^Rexp: (2 × 200 − 3 × 10) × 0.1 = 37, and the raw
		// threshold 200 converts the same way. Likewise 300 × 3 × 0.01 = 9, and (10 + 5 × 10) ×
		// 100 = 6000.
		assertEquals(37.0, read(r, 200), 0);
		assertEquals(37.0, r.getUpperCriticalThreshold(), 0);
		assertEquals(9.0, read(full(0, 0, 300, 0, -2, 0), 3), 0);
		assertEquals(6000.0, read(full(0, 0, 1, 5, 2, 1), 10), 0);
	}

	@Test
	public void convertsByAnalogFormat() {
		// The top two bits of units 1 choose how the raw byte is signed: 0x40 reads 0xFE as one's
		// complement −1, 0x80 as two's complement −2, and 0x00 as unsigned 254. 0xC0 gives NaN,
		// which this assertEquals accepts as equal to NaN.
		assertEquals(-1.0, read(full(0x40, 0, 1, 0, 0, 0), 0xFE), 0);
		assertEquals(5.0, read(full(0x40, 0, 1, 0, 0, 0), 0x05), 0);
		assertEquals(-2.0, read(full(0x80, 0, 1, 0, 0, 0), 0xFE), 0);
		assertEquals(254.0, read(full(0x00, 0, 1, 0, 0, 0), 0xFE), 0);
		assertEquals(Double.NaN, read(full(0xC0, 0, 1, 0, 0, 0), 0xFE), 0);
	}

	@Test
	public void convertsByLinearization() {
		// With M 1 and no offset, the linearization alone shapes the value: 0x08 squares 12 to
		// 144, 0x02 takes log10 of 100, and 0x06 raises 2 to the 3rd. 0x0B takes the cube root of
		// 27, and 0x07 takes 1/4. The 1e-9 tolerance absorbs floating-point error.
		assertEquals(144.0, read(full(0, 0x08, 1, 0, 0, 0), 12), 1e-9);
		assertEquals(2.0, read(full(0, 0x02, 1, 0, 0, 0), 100), 1e-9);
		assertEquals(8.0, read(full(0, 0x06, 1, 0, 0, 0), 3), 1e-9);
		assertEquals(3.0, read(full(0, 0x0B, 1, 0, 0, 0), 27), 1e-9);
		assertEquals(0.25, read(full(0, 0x07, 1, 0, 0, 0), 4), 1e-9);
	}

	@Test
	public void decodesReadingTypes() {
		// The arguments are sensor type, event/reading type code and offset; 0x01 uses the
		// threshold table, 0x0B a generic table and 0x6F the table of the sensor type.
		assertEquals(ReadingType.UpperCriticalGoingHigh,
				ReadingType.parseInt(SensorType.Temperature, 0x01, 0x09));
		assertEquals(ReadingType.RedundancyLost,
				ReadingType.parseInt(SensorType.PowerSupply, 0x0B, 0x01));
		assertEquals(ReadingType.CorrectableMachineCheckError,
				ReadingType.parseInt(SensorType.Processor, 0x6F, 0x0C));
		assertEquals(ReadingType.PowerSupplyFailureDetected,
				ReadingType.parseInt(SensorType.PowerSupply, 0x6F, 0x01));
		assertEquals(ReadingType.AcpiUnknown,
				ReadingType.parseInt(SensorType.SystemAcpiPowerState, 0x6F, 0x0E));
		// Lookups with no match fall back to UnknownOEMEvent, as with Temperature under 0x6F,
		// sensor type 0xC0, code 0x70, or offset 0x0C under the threshold code.
		assertEquals(ReadingType.UnknownOEMEvent,
				ReadingType.parseInt(SensorType.Temperature, 0x6F, 0x00));
		assertEquals(ReadingType.UnknownOEMEvent,
				ReadingType.parseInt(SensorType.parseInt(0xC0), 0x6F, 0x00));
		assertEquals(ReadingType.UnknownOEMEvent,
				ReadingType.parseInt(SensorType.Processor, 0x70, 0x00));
		assertEquals(ReadingType.UnknownOEMEvent,
				ReadingType.parseInt(SensorType.Processor, 0x01, 0x0C));
	}

	@Test
	public void decodesStates() {
		// The state is read from the third answer byte; the fourth case also sets 0x20 in the
		// second byte and expects Invalid.
		assertEquals(SensorState.AboveUpperCritical, answer(0, 0, 0x13).getSensorState());
		assertEquals(SensorState.BelowLowerNonRecoverable, answer(0, 0, 0x1C).getSensorState());
		assertEquals(SensorState.Ok, answer(0, 0, 0xC0).getSensorState());
		assertEquals(SensorState.Invalid, answer(0, 0x20, 0x01).getSensorState());
		assertEquals(Arrays.asList(ReadingType.LowerCriticalGoingLow,
				ReadingType.UpperCriticalGoingHigh),
				answer(0, 0, 0xD2).getStatesAsserted(SensorType.Temperature, 0x01));
		// For discrete readings the third byte holds offsets 0 to 7 and the fourth byte the
		// offsets from 8 upward. Here 0x80 gives offset 7, and 0x90 yields offset 0x0C, which
		// decodesReadingTypes maps to CorrectableMachineCheckError.
		assertEquals(Arrays.asList(ReadingType.ProcessorPresenceDetected,
				ReadingType.CorrectableMachineCheckError),
				answer(0, 0, 0x80, 0x90).getStatesAsserted(SensorType.Processor, 0x6F));
		// Under code 0x08, bit 0 of the third byte gives DeviceAbsent even with an unknown sensor
		// type.
		assertEquals(Arrays.asList(ReadingType.DeviceAbsent),
				answer(0, 0, 0x01).getStatesAsserted(SensorType.Unknown, 0x08));
	}
}
