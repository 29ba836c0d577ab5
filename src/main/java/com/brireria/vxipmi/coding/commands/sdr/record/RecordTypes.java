/*
 * Names the SDR record type codes as byte constants, so the code that decodes a record's type
 * field can compare it against names instead of raw numbers.
 */
package com.brireria.vxipmi.coding.commands.sdr.record;

/**
 * Class containing constants of available SDR record types.
 */
public final class RecordTypes {
	public static final byte FullSensorRecord = 0x01;
	public static final byte CompactSensorRecord = 0x02;
	public static final byte EventOnlyRecord = 0x03;
	public static final byte EntityAssociationRecord = 0x08;
	public static final byte DeviceRelativeEntityAssociationRecord = 0x09;
	public static final byte GenericDeviceLocatorRecord = 0x10;
	public static final byte FruDeviceLocatorRecord = 0x11;
	public static final byte ManagementControllerDeviceLocatorRecord = 0x12;
	public static final byte ManagementControllerConfirmationRecord = 0x13;
	public static final byte BmcMessageChannelInfoRecord = 0x14;
	/**
	 * The cast is needed because 0xC0 (192) is above Java's signed byte range. It stores the value
	 * -64, which keeps the same bit pattern as the wire byte.
	 */
	public static final byte OemRecord = (byte) 0xC0;

	private RecordTypes() {
	};
}
