/*
 * Decodes a sensor event or state offset into a named constant. parseInt scans the constants in
 * declaration order and returns the first whose event/reading type and offset match. It compares
 * the sensor type only for sensor-specific (6F) events. Sensor-reading answers call it once per
 * set state bit, and SEL records call it once per entry. Each constant's three constructor
 * arguments are its whole identity, and a triple that matches no constant yields UnknownOEMEvent
 * rather than null.
 */
package com.brireria.vxipmi.coding.commands.sdr.record;

/**
 * Sensor events and states, each declared with its event/reading type, sensor type and offset:
 * threshold (01) and generic (02..0C) ones from table 42-2 with sensor type 0, sensor-specific
 * ones (6F) from table 42-3. Offset -1 never decodes: the sensor types Temperature, Voltage,
 * Current and Fan have no sensor-specific offsets, and UnknownOEMEvent stands for any code that
 * matches no constant.
 */
public enum ReadingType {
	/**
	 * Threshold events give each threshold two offsets, even for going low and odd for going high:
	 * lower thresholds use 0..5 and upper thresholds use 6..0x0B. Status-bit decoding of a reading
	 * only reaches 0, 2, 4, 7, 9 and 0x0B, which are the going-low lower and going-high upper
	 * events.
	 */
	LowerNonCriticalGoingLow(1, 0, 0), LowerNonCriticalGoingHigh(1, 0, 1),
	LowerCriticalGoingLow(1, 0, 2), LowerCriticalGoingHigh(1, 0, 3),
	LowerNonRecoverableGoingLow(1, 0, 4), LowerNonRecoverableGoingHigh(1, 0, 5),
	UpperNonCriticalGoingLow(1, 0, 6), UpperNonCriticalGoingHigh(1, 0, 7),
	UpperCriticalGoingLow(1, 0, 8), UpperCriticalGoingHigh(1, 0, 9),
	UpperNonRecoverableGoingLow(1, 0, 0x0A), UpperNonRecoverableGoingHigh(1, 0, 0x0B),

	/**
	 * Generic event/reading types 02..0C carry sensor type 0, but parseInt never compares it for
	 * them. So parseInt(anything, 2, 1) gives TransitionToActive whatever the sensor type, and a
	 * null sensor type is not read.
	 */
	TransitionToIdle(2, 0, 0), TransitionToActive(2, 0, 1), TransitionToBusy(2, 0, 2),
	StateDeasserted(3, 0, 0), StateAsserted(3, 0, 1),
	PredictiveFailureDeasserted(4, 0, 0), Predictive(4, 0, 1),
	LimitNotExceeded(5, 0, 0), LimitExceeded(5, 0, 1),
	PerformanceMet(6, 0, 0), PerformanceLags(6, 0, 1),
	/**
	 * Severity states use offsets 0..8, so a type 07 offset of 9 or more decodes as
	 * UnknownOEMEvent.
	 */
	TransitionToOK(7, 0, 0), TransitionToNonCriticalFromOK(7, 0, 1),
	TransitionToCriticalFromLessSevere(7, 0, 2), TransitionToNonRecoverableFromLessSevere(7, 0, 3),
	TransitionToNonCriticalFromMoreSevere(7, 0, 4), TransitionToCriticalFromNonRecoverable(7, 0, 5),
	TransitionToNonRecoverable(7, 0, 6), Monitor(7, 0, 7), Informational(7, 0, 8),
	DeviceAbsent(8, 0, 0), DevicePresent(8, 0, 1),
	DeviceDisabled(9, 0, 0), DeviceEnabled(9, 0, 1),
	TransitionToRunning(0x0A, 0, 0), TransitionToInTest(0x0A, 0, 1),
	TransitionToPowerOff(0x0A, 0, 2), TransitionToOnLine(0x0A, 0, 3),
	TransitionToOffLine(0x0A, 0, 4), TransitionToOffDuty(0x0A, 0, 5),
	TransitionToDegraded(0x0A, 0, 6), TransitionToPowerSave(0x0A, 0, 7),
	InstallError(0x0A, 0, 8),
	FullyRedundant(0x0B, 0, 0), RedundancyLost(0x0B, 0, 1), RedundancyDegraded(0x0B, 0, 2),
	NonRedundant_SufficientResourcesFromRedundant(0x0B, 0, 3),
	NonRedundant_SufficientResourcesFromInsufficientResources(0x0B, 0, 4),
	NonRedundant_InsufficientResources(0x0B, 0, 5),
	RedundancyDegradedFromFullyRedundant(0x0B, 0, 6),
	RedundancyDegradedFromNonRedundant(0x0B, 0, 7),
	/**
	 * Only D0..D3 exist, so type 0C offsets 4 and up fall through to UnknownOEMEvent.
	 */
	D0PowerState(0x0C, 0, 0), D1PowerState(0x0C, 0, 1), D2PowerState(0x0C, 0, 2),
	D3PowerState(0x0C, 0, 3),

	/**
	 * For sensor-specific constants the second argument must equal the SensorType ordinal, which
	 * is the sensor type code; Temperature here is 0x01, matching SensorType.Temperature.
	 */
	Temperature(0x6F, 0x01, -1), Voltage(0x6F, 0x02, -1), Current(0x6F, 0x03, -1),
	Fan(0x6F, 0x04, -1),
	/**
	 * Sensor type 0x05 is SensorType.PhysicalSecurity. For example, parseInt(PhysicalSecurity,
	 * 0x6F, 3) returns ProcessorAreaIntrusion, while the same offset with SensorType.Processor
	 * (0x07) returns Frb2HangInPostFailure.
	 */
	GeneralChassisIntrusion(0x6F, 0x05, 0), DriveBayIntrusion(0x6F, 0x05, 1),
	IoCardAreaIntrusion(0x6F, 0x05, 2), ProcessorAreaIntrusion(0x6F, 0x05, 3),
	LANLeashLost(0x6F, 0x05, 4), UnauthorizedDock(0x6F, 0x05, 5), FANAreaIntrusion(0x6F, 0x05, 6),
	SecureModeViolationAttempt(0x6F, 0x06, 0), PreBootUserPasswordViolation(0x6F, 0x06, 1),
	PreBootSetupPasswordViolation(0x6F, 0x06, 2), PreBootNetworkPasswordViolation(0x6F, 0x06, 3),
	OtherPreBootPasswordViolation(0x6F, 0x06, 4), OutOfBandAccessPasswordViolation(0x6F, 0x06, 5),
	Ierr(0x6F, 0x07, 0), ProcessorThermalTrip(0x6F, 0x07, 1), Frb1BistFailure(0x6F, 0x07, 2),
	Frb2HangInPostFailure(0x6F, 0x07, 3), Frb3ProcessorStartupFailure(0x6F, 0x07, 4),
	ConfigurationError(0x6F, 0x07, 5), UncorrectableCpuComplexError(0x6F, 0x07, 6),
	ProcessorPresenceDetected(0x6F, 0x07, 7), ProcessorDisabled(0x6F, 0x07, 8),
	TerminatorPresenceDetected(0x6F, 0x07, 9), ProcessorAutomaticallyThrottled(0x6F, 0x07, 0x0A),
	MachineCheckException(0x6F, 0x07, 0x0B), CorrectableMachineCheckError(0x6F, 0x07, 0x0C),
	PowerSupplyPresenceDetected(0x6F, 0x08, 0), PowerSupplyFailureDetected(0x6F, 0x08, 1),
	PowerSupplyPredictiveFailure(0x6F, 0x08, 2), PowerSupplyInputLost(0x6F, 0x08, 3),
	PowerSupplyInputLostOrOutOfRange(0x6F, 0x08, 4), PowerSupplyInputOutOfRange(0x6F, 0x08, 5),
	PowerSupplyConfigurationError(0x6F, 0x08, 6),
	PowerOffOrDown(0x6F, 0x09, 0), PowerCycle(0x6F, 0x09, 1), PowerDown240V(0x6F, 0x09, 2),
	InterlockPowerDown(0x6F, 0x09, 3), PowerInputLost(0x6F, 0x09, 4),
	PowerUnitSoftPowerControlFailure(0x6F, 0x09, 5), PowerUnitFailure(0x6F, 0x09, 6),
	PowerUnitPredictiveFailure(0x6F, 0x09, 7),
	CorrectableEcc(0x6F, 0x0C, 0), UncorrectableECC(0x6F, 0x0C, 1), Parity(0x6F, 0x0C, 2),
	MemoryScrubFailed(0x6F, 0x0C, 3), MemoryDeviceDisabled(0x6F, 0x0C, 4),
	CorrectableEccOtherCorrectableMemoryErrorLoggingLimitReached(0x6F, 0x0C, 5),
	MemoryPresenceDetected(0x6F, 0x0C, 6), MemoryConfigurationError(0x6F, 0x0C, 7),
	SpareMemoryUnit(0x6F, 0x0C, 8), MemoryAutomaticallyThrottled(0x6F, 0x0C, 9),
	MemoryCriticalOvertemperature(0x6F, 0x0C, 0x0A),
	DrivePresence(0x6F, 0x0D, 0), DriveFault(0x6F, 0x0D, 1), PredictiveFailure(0x6F, 0x0D, 2),
	HotSpare(0x6F, 0x0D, 3), ConsistencyOrParityCheckInProgress(0x6F, 0x0D, 4),
	InCriticalArray(0x6F, 0x0D, 5), InFailedArray(0x6F, 0x0D, 6),
	RebuildRemapInProgress(0x6F, 0x0D, 7), RebuildRemapAborted(0x6F, 0x0D, 8),
	/**
	 * No constants carry sensor types 0x0A, 0x0B or 0x0E, so sensor-specific events from
	 * CoolingDevice, OtherUnitsBasedSensor or PostMemoryResize decode as UnknownOEMEvent.
	 */
	SystemFirmwareError(0x6F, 0x0F, 0), SystemFirmwareHang(0x6F, 0x0F, 1),
	SystemFirmwareProgress(0x6F, 0x0F, 2),
	CorrectableMemoryErrorLoggingDisabled(0x6F, 0x10, 0), EventTypeLoggingDisabled(0x6F, 0x10, 1),
	LogAreaReset(0x6F, 0x10, 2), AllEventLoggingDisabled(0x6F, 0x10, 3), SelFull(0x6F, 0x10, 4),
	SelAlmostFull(0x6F, 0x10, 5), CorrectableMachineCheckErrorLoggingDisabled(0x6F, 0x10, 6),
	/**
	 * No constants carry 0x11 (Watchdog1), so its events decode as UnknownOEMEvent.
	 */
	SystemReconfigured(0x6F, 0x12, 0), OemSystemBootEvent(0x6F, 0x12, 1),
	UndeterminedSystemHardwareFailure(0x6F, 0x12, 2), EntryAddedToAuxiliaryLog(0x6F, 0x12, 3),
	PefAction(0x6F, 0x12, 4), TimestampClockSynch(0x6F, 0x12, 5),
	FrontPanelInterrupt(0x6F, 0x13, 0), BusTimeout(0x6F, 0x13, 1), IoChannelCheckNmi(0x6F, 0x13, 2),
	Software(0x6F, 0x13, 3), PciPErr(0x6F, 0x13, 4), PciSErr(0x6F, 0x13, 5),
	EisaFailSafeTimeout(0x6F, 0x13, 6), BusCorrectableError(0x6F, 0x13, 7),
	BusUncorrectableError(0x6F, 0x13, 8), FatalNmi(0x6F, 0x13, 9), BusFatalError(0x6F, 0x13, 0x0A),
	BusDegraded(0x6F, 0x13, 0x0B),
	PowerButtonPressed(0x6F, 0x14, 0), SleepButtonPressed(0x6F, 0x14, 1),
	ResetButtonPressed(0x6F, 0x14, 2), FruLatchOpen(0x6F, 0x14, 3),
	FruServiceRequestButtonPressed(0x6F, 0x14, 4),
	/**
	 * Sensor types 0x15..0x18 (ModuleOrBoard through Chassis) and 0x1A have no constants, so their
	 * sensor-specific events decode as UnknownOEMEvent.
	 */
	ChipsetSoftPowerControlFailure(0x6F, 0x19, 0), ChipsetThermalTrip(0x6F, 0x19, 1),
	CableInterconnectConnected(0x6F, 0x1B, 0), CableInterconnectConfigurationError(0x6F, 0x1B, 1),
	PowerUp(0x6F, 0x1D, 0), HardReset(0x6F, 0x1D, 1), WarmReset(0x6F, 0x1D, 2),
	PxeBootRequested(0x6F, 0x1D, 3), AutomaticBootToDiagnostic(0x6F, 0x1D, 4),
	SoftwareInitiatedHardReset(0x6F, 0x1D, 5), SoftwareInitiatedWarmReset(0x6F, 0x1D, 6),
	SystemRestart(0x6F, 0x1D, 7),
	NoBootableMedia(0x6F, 0x1E, 0), NonBootableDisketteLeftInDrive(0x6F, 0x1E, 1),
	PxeServerNotFound(0x6F, 0x1E, 2), InvalidBootSector(0x6F, 0x1E, 3),
	BootSourceSelectionTimeout(0x6F, 0x1E, 4),
	ABootCompleted(0x6F, 0x1F, 0), CBootCompleted(0x6F, 0x1F, 1), PxeBootCompleted(0x6F, 0x1F, 2),
	DiagnosticBootCompleted(0x6F, 0x1F, 3), CdRomBootCompleted(0x6F, 0x1F, 4),
	RomBootCompleted(0x6F, 0x1F, 5), BootCompleted(0x6F, 0x1F, 6),
	CriticalStopDuringOsLoad(0x6F, 0x20, 0), RunTimeCriticalStop(0x6F, 0x20, 1),
	OsGracefulStop(0x6F, 0x20, 2), OsGracefulShutdown(0x6F, 0x20, 3), SoftOsShutdown(0x6F, 0x20, 4),
	AgentNotResponding(0x6F, 0x20, 5),
	SlotConnectorFaultStatusAsserted(0x6F, 0x21, 0),
	SlotConnectorIdentifyStatusAsserted(0x6F, 0x21, 1), SlotConnectorDeviceInstalled(0x6F, 0x21, 2),
	SlotConnectorReadyForDeviceInstallation(0x6F, 0x21, 3),
	SlotConnectorReadyForDeviceRemoval(0x6F, 0x21, 4), SlotPowerOff(0x6F, 0x21, 5),
	SlotConnectorDeviceRemovalRequest(0x6F, 0x21, 6), InterlockAsserted(0x6F, 0x21, 7),
	SlotDisabled(0x6F, 0x21, 8), SlotHoldsSpareDevice(0x6F, 0x21, 9),
	/**
	 * ACPI states skip offset 0x0D, which therefore decodes as UnknownOEMEvent; 0x0E is
	 * AcpiUnknown.
	 */
	AcpiS0G0Working(0x6F, 0x22, 0), AcpiS1SleepingProcessorContextMaintained(0x6F, 0x22, 1),
	AcpiS2SleepingProcessorContextLost(0x6F, 0x22, 2),
	AcpiS3SleepingProcessorContextLostMemoryRetained(0x6F, 0x22, 3),
	AcpiS4NonVolatileSleep(0x6F, 0x22, 4), AcpiS5G2SoftOff(0x6F, 0x22, 5),
	AcpiS4S5SoftOffStateUndetermined(0x6F, 0x22, 6), AcpiG3MechanicalOff(0x6F, 0x22, 7),
	AcpiSleepingInS1S2OrS3(0x6F, 0x22, 8), AcpiG1Sleeping(0x6F, 0x22, 9),
	AcpiS5EnteredByOverride(0x6F, 0x22, 0x0A), AcpiLegacyOnState(0x6F, 0x22, 0x0B),
	AcpiLegacyOffState(0x6F, 0x22, 0x0C), AcpiUnknown(0x6F, 0x22, 0x0E),
	/**
	 * Watchdog offsets 4..7 have no constant and TimerInterrupt is offset 8, so offset 5 returns
	 * UnknownOEMEvent.
	 */
	TimerExpired(0x6F, 0x23, 0), TimerHardReset(0x6F, 0x23, 1), TimerPowerDown(0x6F, 0x23, 2),
	TimerPowerCycle(0x6F, 0x23, 3), TimerInterrupt(0x6F, 0x23, 8),
	PlatformGeneratedPage(0x6F, 0x24, 0), PlatformGeneratedLanAlert(0x6F, 0x24, 1),
	PlatformEventTrapGenerated(0x6F, 0x24, 2), PlatformGeneratedSnmpTrap(0x6F, 0x24, 3),
	EntityPresent(0x6F, 0x25, 0), EntityAbsent(0x6F, 0x25, 1), EntityDisabled(0x6F, 0x25, 2),
	/**
	 * Sensor type 0x26 (MonitorAsic) is skipped, so its events decode as UnknownOEMEvent.
	 */
	LANHeartbeatLost(0x6F, 0x27, 0), LANHeartbeat(0x6F, 0x27, 1),
	SensorAccessUnavailable(0x6F, 0x28, 0), ControllerAccessUnavailable(0x6F, 0x28, 1),
	ManagementControllerOffLine(0x6F, 0x28, 2), ManagementControllerUnavailable(0x6F, 0x28, 3),
	SensorFailure(0x6F, 0x28, 4), FruFailure(0x6F, 0x28, 5),
	BatteryLow(0x6F, 0x29, 0), BatteryFailed(0x6F, 0x29, 1), BatteryPresenceDetected(0x6F, 0x29, 2),
	SessionActivated(0x6F, 0x2A, 0), SessionDeactivated(0x6F, 0x2A, 1),
	InvalidUsernameOrPassword(0x6F, 0x2A, 2), InvalidPasswordDisable(0x6F, 0x2A, 3),
	HardwareChangeDetected(0x6F, 0x2B, 0), FirmwareOrSoftwareChangeDetected(0x6F, 0x2B, 1),
	HardwareIncompatibilityDetected(0x6F, 0x2B, 2),
	FirmwareOrSoftwareIncompatibilityDetected(0x6F, 0x2B, 3),
	InvalidOrUnsupportedHardware(0x6F, 0x2B, 4),
	InvalidOrUnsupportedFirmwareOrSoftware(0x6F, 0x2B, 5),
	SuccessfulHardwareChangeDetected(0x6F, 0x2B, 6),
	SuccessfulSoftwareOrFWChangeDetected(0x6F, 0x2B, 7),
	/**
	 * FruState (0x2C) is the last sensor type that SensorType names. Higher codes parse to
	 * SensorType.Unknown, ordinal 0, which no 6F constant carries, so their events come out as
	 * UnknownOEMEvent.
	 */
	FruNotInstalled(0x6F, 0x2C, 0), FruInactive(0x6F, 0x2C, 1),
	FruActivationRequested(0x6F, 0x2C, 2), FruActivationInProgress(0x6F, 0x2C, 3),
	FruActive(0x6F, 0x2C, 4),
	FruDeactivationRequested(0x6F, 0x2C, 5), FruDeactivationInProgress(0x6F, 0x2C, 6),
	FruCommunicationLost(0x6F, 0x2C, 7),

	/**
	 * Its own triple, type 0 with offset -1, only matches a call with exactly those values;
	 * otherwise parseInt reaches it as the fallback return.
	 */
	UnknownOEMEvent(0, 0, -1);

	/**
	 * Event/reading type code: 01..0C or 6F, or 0 for UnknownOEMEvent.
	 */
	private final int eventReadingType;
	/**
	 * Sensor type code, equal to a SensorType ordinal; it is 0 for the threshold and generic
	 * constants, where it is not compared.
	 */
	private final int sensorType;
	/**
	 * State offset within the type, or -1 where the constant has no offset.
	 */
	private final int offset;

	ReadingType(int eventReadingType, int sensorType, int offset) {
		this.eventReadingType = eventReadingType;
		this.sensorType = sensorType;
		this.offset = offset;
	}

	/**
	 * @return the constant of the event/reading type and offset, matched on the sensor type too
	 *         when the event/reading type is sensor-specific (6F); UnknownOEMEvent if none
	 */
	public static ReadingType parseInt(SensorType sensorType, int eventReadingType, int offset) {
		// values() returns a fresh array on each call and the scan is linear, so each lookup costs
		// one copy and a pass over the constants; the first match in declaration order wins.
		for (ReadingType type : values()) {
			// The sensor type is read only when eventReadingType is 0x6F, so a null sensor type
			// throws NullPointerException there and nowhere else. For example, (Processor, 0x6F,
			// 1) reaches ProcessorThermalTrip because Processor's ordinal is 7.
			if (type.eventReadingType == eventReadingType && type.offset == offset
					&& (eventReadingType != 0x6F || type.sensorType == sensorType.ordinal())) {
				return type;
			}
		}
		return UnknownOEMEvent;
	}
}
