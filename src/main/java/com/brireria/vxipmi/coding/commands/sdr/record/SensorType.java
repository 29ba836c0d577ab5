package com.brireria.vxipmi.coding.commands.sdr.record;

/**
 * IPMI sensor types (table 42-3), declared in code order so that the ordinal is the code;
 * Unknown stands for 00 and every code past FruState (2C), OEM ones included.
 */
public enum SensorType {
	Unknown, Temperature, Voltage, Current, Fan, PhysicalSecurity, PlatformSecurity, Processor,
	PowerSupply, PowerUnit, CoolingDevice, OtherUnitsBasedSensor, Memory, DriveBay,
	PostMemoryResize, SystemFirmwareProgress, EventLoggingDisabled, Watchdog1, SystemEvent,
	CriticalInterrupt, ButtonOrSwitch, ModuleOrBoard, MicrocontrollerOrCoprocessor, AddInCard,
	Chassis, ChipSet, OtherFru, CableOrInterconnect, Terminator, SystemBootInitiated, BootError,
	OsBoot, OsCriticalStop, SlotOrConnector, SystemAcpiPowerState, Watchdog2, PlatformAlert,
	EntityPresence, MonitorAsic, Lan, ManagementSubsystemHealth, Battery, SessionAudit,
	VersionChange, FruState;

	public static SensorType parseInt(int code) {
		// The ordinal is the code, so inserting or reordering a constant shifts every later code
		// and the sensor-type numbers ReadingType matches on. Codes 0x2D and up give Unknown.
		return code < values().length ? values()[code] : Unknown;
	}
}
