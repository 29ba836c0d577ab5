/*
 * Pairs one sensor's reading response and its sensor record with an integer record id, and rates
 * discrete IPMI reading types as numeric status codes. The rating table is a static map built once
 * during class initialization. An anonymous HashMap subclass fills it with one put per reading
 * type in its instance initializer. The static checkReadingStatus method only looks a type up in
 * that table, so it needs no SensorData instance. The three instance fields are plain holders
 * behind getters and setters. They are independent of each other and of the table, and nothing
 * here sets them in any required order.
 */
package fenberen.bss.enetworkmanagementsystem.modules;

import com.brireria.vxipmi.coding.commands.sdr.GetSensorReadingResponseData;
import com.brireria.vxipmi.coding.commands.sdr.record.ReadingType;
import com.brireria.vxipmi.coding.commands.sdr.record.SensorRecord;

import java.util.HashMap;
import java.util.Map;

/**
 * A mutable carrier. A new instance holds null for both object fields and 0 for the record id
 * until the setters are called, and the accessors neither validate nor copy what they are given.
 */
public class SensorData {
	
	/**
	 * The response of a sensor-reading command, kept as set by the caller. Nothing in this class
	 * reads inside it.
	 */
	private GetSensorReadingResponseData getSensorReadingResponseData;
	/**
	 * The record describing the sensor, stored and returned unchanged.
	 */
	private SensorRecord sensorRecord;
	/**
	 * An int, so it reads as 0 until set. Nothing here checks or increments it.
	 */
	private int nextRecordId;
	
	public GetSensorReadingResponseData getGetSensorReadingResponseData() {
		return getSensorReadingResponseData;
	}
	
	/**
	 * Overwrites any earlier response and accepts null, which the getter then returns.
	 */
	public void setGetSensorReadingResponseData(
			GetSensorReadingResponseData getSensorReadingResponseData) {
		this.getSensorReadingResponseData = getSensorReadingResponseData;
	}
	
	/**
	 * The codes are boxed Integers so they can go straight into the map as values.
	 * checkReadingStatus unboxes the stored value, so a caller comparing its int result with one
	 * of these constants via == unboxes the constant and compares numerically.
	 */
	public static final Integer OK = 0;
	public static final Integer WARNING = 1;
	public static final Integer ERROR = 3;
	public static final Integer INVERT = -1;
	
    /**
     * Mapping a generic discrete sensor reading to status
     */
    private static Map<ReadingType, Integer> mapping = new HashMap<ReadingType, Integer>()
	{
		// The anonymous class extends HashMap, which is Serializable, so it declares its own
		// serialization id.
		private static final long serialVersionUID = 5138175603793193641L;
		{
			// Threshold crossings are rated by severity level, not direction. Both GoingLow and
			// GoingHigh of a non-critical level give WARNING, while critical and non-recoverable
			// levels give ERROR. For example, LowerCriticalGoingHigh yields 3. The upper
			// thresholds below follow the same pattern.
			put(ReadingType.LowerNonCriticalGoingLow, WARNING);
			put(ReadingType.LowerNonCriticalGoingHigh, WARNING);
			put(ReadingType.LowerCriticalGoingLow, ERROR);
			put(ReadingType.LowerCriticalGoingHigh, ERROR);
			put(ReadingType.LowerNonRecoverableGoingLow, ERROR);
			put(ReadingType.LowerNonRecoverableGoingHigh, ERROR);
			put(ReadingType.UpperNonCriticalGoingLow, WARNING);
			put(ReadingType.UpperNonCriticalGoingHigh, WARNING);
			put(ReadingType.UpperCriticalGoingLow, ERROR);
			put(ReadingType.UpperCriticalGoingHigh, ERROR);
			put(ReadingType.UpperNonRecoverableGoingLow, ERROR);
			put(ReadingType.UpperNonRecoverableGoingHigh, ERROR);
			// From here the entries cover discrete event states in no grouped order. Each
			// ReadingType appears as its own key, so finding a type's rating means searching for
			// its name rather than relying on position.
			put(ReadingType.FruInactive, WARNING);
			put(ReadingType.SlotConnectorIdentifyStatusAsserted, OK);
			put(ReadingType.HardReset, WARNING);
			put(ReadingType.FruLatchOpen, WARNING);
			put(ReadingType.FruActivationRequested, OK);
			put(ReadingType.SlotConnectorDeviceInstalled, OK);
			put(ReadingType.WarmReset, OK);
			put(ReadingType.FruActivationInProgress, OK);
			put(ReadingType.SlotConnectorReadyForDeviceInstallation, OK);
			put(ReadingType.PxeBootRequested, OK);
			put(ReadingType.FruActive, OK);
			put(ReadingType.InvalidUsernameOrPassword, WARNING);
			put(ReadingType.SlotConnectorReadyForDeviceRemoval, OK);
			put(ReadingType.AutomaticBootToDiagnostic, OK);
			put(ReadingType.FruDeactivationRequested, WARNING);
			put(ReadingType.InvalidPasswordDisable, ERROR);
			put(ReadingType.EntityPresent, OK);
			put(ReadingType.SlotPowerOff, WARNING);
			put(ReadingType.SoftwareInitiatedHardReset, ERROR);
			put(ReadingType.FruDeactivationInProgress, WARNING);
			put(ReadingType.SensorFailure, ERROR);
			put(ReadingType.EntityAbsent, WARNING);
			put(ReadingType.SoftwareInitiatedWarmReset, WARNING);
			put(ReadingType.FruCommunicationLost, ERROR);
			put(ReadingType.FruFailure, ERROR);
			put(ReadingType.SystemRestart, ERROR);
			// For generic two-state sensors, a deasserted state rates WARNING, while the asserted
			// state two lines below rates OK.
			put(ReadingType.StateDeasserted, WARNING);
			put(ReadingType.SystemFirmwareError, ERROR);
			put(ReadingType.StateAsserted, OK);
			put(ReadingType.SystemFirmwareHang, ERROR);
			put(ReadingType.SystemFirmwareProgress, OK);
			put(ReadingType.HardwareChangeDetected, OK);
			put(ReadingType.Frb1BistFailure, ERROR);
			put(ReadingType.FirmwareOrSoftwareChangeDetected, OK);
			put(ReadingType.Frb2HangInPostFailure, ERROR);
			put(ReadingType.HardwareIncompatibilityDetected, ERROR);
			put(ReadingType.Frb3ProcessorStartupFailure, ERROR);
			put(ReadingType.FirmwareOrSoftwareIncompatibilityDetected, ERROR);
			put(ReadingType.DrivePresence, OK);
			put(ReadingType.ConfigurationError, ERROR);
			put(ReadingType.InvalidOrUnsupportedHardware, ERROR);
			put(ReadingType.DriveFault, ERROR);
			put(ReadingType.UncorrectableCpuComplexError, ERROR);
			put(ReadingType.InvalidOrUnsupportedFirmwareOrSoftware, ERROR);
			put(ReadingType.PredictiveFailure, ERROR);
			put(ReadingType.ProcessorPresenceDetected, OK);
			put(ReadingType.HotSpare, OK);
			put(ReadingType.ProcessorDisabled, WARNING);
			put(ReadingType.ConsistencyOrParityCheckInProgress, OK);
			put(ReadingType.TerminatorPresenceDetected, OK);
			put(ReadingType.SecureModeViolationAttempt, ERROR);
			put(ReadingType.OsGracefulStop, OK);
			put(ReadingType.InCriticalArray, ERROR);
			put(ReadingType.ProcessorAutomaticallyThrottled, OK);
			put(ReadingType.PreBootUserPasswordViolation, ERROR);
			put(ReadingType.OsGracefulShutdown, OK);
			put(ReadingType.MachineCheckException, ERROR);
			put(ReadingType.PreBootSetupPasswordViolation, ERROR);
			put(ReadingType.SoftOsShutdown, OK);
			put(ReadingType.PreBootNetworkPasswordViolation, ERROR);
			put(ReadingType.LANHeartbeatLost, ERROR);
			put(ReadingType.AgentNotResponding, ERROR);
			put(ReadingType.OtherPreBootPasswordViolation, ERROR);
			put(ReadingType.LANHeartbeat, OK);
			put(ReadingType.OutOfBandAccessPasswordViolation, ERROR);
			// Readings named after a measured quantity, such as Current here and Voltage,
			// Temperature and Fan further down, rate OK. Any problem with those sensors is carried
			// by the threshold entries above, not by these.
			put(ReadingType.Current, OK);
			put(ReadingType.DeviceAbsent, ERROR);
			put(ReadingType.Parity, OK);
			put(ReadingType.DevicePresent, OK);
			put(ReadingType.MemoryScrubFailed, ERROR);
			put(ReadingType.MemoryDeviceDisabled, WARNING);
			put(ReadingType.CorrectableEccOtherCorrectableMemoryErrorLoggingLimitReached, WARNING);
			put(ReadingType.MemoryPresenceDetected, OK);
			put(ReadingType.MemoryConfigurationError, ERROR);
			put(ReadingType.SpareMemoryUnit, OK);
			put(ReadingType.MemoryAutomaticallyThrottled, OK);
			put(ReadingType.MemoryCriticalOvertemperature, ERROR);
			put(ReadingType.SystemReconfigured, WARNING);
			put(ReadingType.OemSystemBootEvent, OK);
			put(ReadingType.ABootCompleted, OK);
			put(ReadingType.UndeterminedSystemHardwareFailure, ERROR);
			put(ReadingType.TransitionToRunning, OK);
			put(ReadingType.CBootCompleted, OK);
			put(ReadingType.EntryAddedToAuxiliaryLog, OK);
			put(ReadingType.TransitionToInTest, WARNING);
			put(ReadingType.PxeBootCompleted, OK);
			put(ReadingType.PefAction, OK);
			put(ReadingType.TransitionToPowerOff, OK);
			put(ReadingType.DiagnosticBootCompleted, OK);
			put(ReadingType.TimestampClockSynch, OK);
			put(ReadingType.TransitionToOnLine, OK);
			put(ReadingType.CdRomBootCompleted, OK);
			put(ReadingType.BootSourceSelectionTimeout, WARNING);
			put(ReadingType.PowerSupplyConfigurationError, ERROR);
			put(ReadingType.TransitionToOffLine, OK);
			put(ReadingType.TimerExpired, WARNING);
			put(ReadingType.RomBootCompleted, OK);
			put(ReadingType.TransitionToOffDuty, OK);
			put(ReadingType.TimerHardReset, WARNING);
			put(ReadingType.BootCompleted, OK);
			put(ReadingType.PredictiveFailureDeasserted, OK);
			put(ReadingType.TransitionToDegraded, ERROR);
			put(ReadingType.TimerPowerDown, WARNING);
			put(ReadingType.AcpiS5EnteredByOverride, WARNING);
			put(ReadingType.LANLeashLost, ERROR);
			put(ReadingType.Predictive, WARNING);
			put(ReadingType.TransitionToPowerSave, OK);
			put(ReadingType.TimerPowerCycle, OK);
			put(ReadingType.AcpiLegacyOnState, OK);
			put(ReadingType.PowerOffOrDown, WARNING);
			put(ReadingType.UnauthorizedDock, ERROR);
			put(ReadingType.InstallError, ERROR);
			put(ReadingType.AcpiLegacyOffState, WARNING);
			put(ReadingType.PowerCycle, OK);
			put(ReadingType.FANAreaIntrusion, ERROR);
			put(ReadingType.FullyRedundant, OK);
			put(ReadingType.CableInterconnectConnected, OK);
			put(ReadingType.PowerDown240V, ERROR);
			put(ReadingType.RedundancyLost, WARNING);
			put(ReadingType.AcpiUnknown, WARNING);
			put(ReadingType.CableInterconnectConfigurationError, ERROR);
			put(ReadingType.InterlockPowerDown, WARNING);
			put(ReadingType.RedundancyDegraded, WARNING);
			put(ReadingType.BatteryLow, WARNING);
			put(ReadingType.PowerInputLost, ERROR);
			put(ReadingType.NonRedundant_SufficientResourcesFromRedundant, WARNING);
			put(ReadingType.BatteryFailed, ERROR);
			put(ReadingType.PowerUnitSoftPowerControlFailure, ERROR);
			put(ReadingType.Voltage, OK);
			put(ReadingType.BatteryPresenceDetected, OK);
			put(ReadingType.PowerUnitFailure, ERROR);
			put(ReadingType.PowerUnitPredictiveFailure, ERROR);
			put(ReadingType.BusFatalError, ERROR);
			put(ReadingType.CorrectableMemoryErrorLoggingDisabled, ERROR);
			put(ReadingType.BusDegraded, ERROR);
			put(ReadingType.EventTypeLoggingDisabled, WARNING);
			put(ReadingType.LogAreaReset, WARNING);
			// The generic severity transitions track the target state. TransitionToOK gives OK and
			// both non-critical transitions give WARNING. The critical and non-recoverable
			// transitions, including TransitionToCriticalFromNonRecoverable, give ERROR.
			put(ReadingType.TransitionToOK, OK);
			put(ReadingType.AllEventLoggingDisabled, WARNING);
			put(ReadingType.TransitionToNonCriticalFromOK, WARNING);
			put(ReadingType.FruServiceRequestButtonPressed, OK);
			put(ReadingType.SelFull, ERROR);
			put(ReadingType.TransitionToCriticalFromLessSevere, ERROR);
			put(ReadingType.SelAlmostFull, WARNING);
			put(ReadingType.TransitionToNonRecoverableFromLessSevere, ERROR);
			put(ReadingType.CorrectableMachineCheckErrorLoggingDisabled, WARNING);
			put(ReadingType.TransitionToNonCriticalFromMoreSevere, WARNING);
			put(ReadingType.TransitionToCriticalFromNonRecoverable, ERROR);
			put(ReadingType.SlotConnectorDeviceRemovalRequest, OK);
			put(ReadingType.TransitionToNonRecoverable, ERROR);
			put(ReadingType.EntityDisabled, WARNING);
			put(ReadingType.InterlockAsserted, OK);
			put(ReadingType.Monitor, OK);
			put(ReadingType.SlotDisabled, WARNING);
			put(ReadingType.SlotHoldsSpareDevice, WARNING);
			put(ReadingType.PlatformGeneratedPage, OK);
			put(ReadingType.PlatformGeneratedLanAlert, WARNING);
			put(ReadingType.PlatformEventTrapGenerated, OK);
			put(ReadingType.PlatformGeneratedSnmpTrap, OK);
			put(ReadingType.SessionActivated, OK);
			put(ReadingType.SensorAccessUnavailable, ERROR);
			put(ReadingType.SessionDeactivated, WARNING);
			put(ReadingType.ControllerAccessUnavailable, ERROR);
			put(ReadingType.ManagementControllerOffLine, WARNING);
			put(ReadingType.SuccessfulHardwareChangeDetected, OK);
			put(ReadingType.ManagementControllerUnavailable, ERROR);
			put(ReadingType.SuccessfulSoftwareOrFWChangeDetected, OK);
			put(ReadingType.InFailedArray, ERROR);
			put(ReadingType.RebuildRemapInProgress, OK);
			put(ReadingType.CorrectableMachineCheckError, ERROR);
			put(ReadingType.RebuildRemapAborted, ERROR);
			put(ReadingType.Ierr, ERROR);
			put(ReadingType.ChipsetSoftPowerControlFailure, ERROR);
			put(ReadingType.ProcessorThermalTrip, ERROR);
			put(ReadingType.ChipsetThermalTrip, ERROR);
			put(ReadingType.D0PowerState, OK);
			put(ReadingType.D1PowerState, OK);
			put(ReadingType.Temperature, OK);
			put(ReadingType.D2PowerState, OK);
			put(ReadingType.D3PowerState, OK);
			put(ReadingType.CriticalStopDuringOsLoad, ERROR);
			put(ReadingType.RunTimeCriticalStop, ERROR);
			put(ReadingType.DeviceDisabled, WARNING);
			put(ReadingType.DeviceEnabled, OK);
			// Memory error correction is split by outcome. CorrectableEcc rates WARNING and
			// UncorrectableECC rates ERROR, so checkReadingStatus returns 1 and 3 for them.
			put(ReadingType.CorrectableEcc, WARNING);
			put(ReadingType.UncorrectableECC, ERROR);
			put(ReadingType.LimitNotExceeded, OK);
			put(ReadingType.LimitExceeded, ERROR);
			put(ReadingType.AcpiS0G0Working, OK);
			put(ReadingType.AcpiS1SleepingProcessorContextMaintained, OK);
			put(ReadingType.PowerSupplyPresenceDetected, OK);
			// ACPI sleep states are not uniformly OK. S2 with processor context lost rates ERROR,
			// S3 rates WARNING, and S1, S4 and S5/G2 rate OK.
			put(ReadingType.AcpiS2SleepingProcessorContextLost, ERROR);
			put(ReadingType.PowerSupplyFailureDetected, ERROR);
			put(ReadingType.TimerInterrupt, WARNING);
			put(ReadingType.AcpiS3SleepingProcessorContextLostMemoryRetained, WARNING);
			put(ReadingType.PowerSupplyPredictiveFailure, WARNING);
			put(ReadingType.Fan, OK);
			put(ReadingType.NonRedundant_SufficientResourcesFromInsufficientResources, WARNING);
			put(ReadingType.AcpiS4NonVolatileSleep, OK);
			put(ReadingType.PowerSupplyInputLost, ERROR);
			put(ReadingType.NonRedundant_InsufficientResources, ERROR);
			put(ReadingType.AcpiS5G2SoftOff, OK);
			put(ReadingType.PowerSupplyInputLostOrOutOfRange, ERROR);
			put(ReadingType.RedundancyDegradedFromFullyRedundant, WARNING);
			put(ReadingType.PerformanceMet, OK);
			put(ReadingType.AcpiS4S5SoftOffStateUndetermined, WARNING);
			put(ReadingType.PowerSupplyInputOutOfRange, ERROR);
			put(ReadingType.RedundancyDegradedFromNonRedundant, ERROR);
			put(ReadingType.PerformanceLags, WARNING);
			put(ReadingType.AcpiG3MechanicalOff, ERROR);
			put(ReadingType.AcpiSleepingInS1S2OrS3, OK);
			put(ReadingType.AcpiG1Sleeping, OK);
			put(ReadingType.AcpiG1Sleeping, OK);
			put(ReadingType.FrontPanelInterrupt, ERROR);
			put(ReadingType.Informational, OK);
			put(ReadingType.NoBootableMedia, ERROR);
			put(ReadingType.BusTimeout, ERROR);
			put(ReadingType.NonBootableDisketteLeftInDrive, WARNING);
			put(ReadingType.IoChannelCheckNmi, OK);
			put(ReadingType.PxeServerNotFound, ERROR);
			put(ReadingType.Software, OK);
			put(ReadingType.InvalidBootSector, ERROR);
			put(ReadingType.PciPErr, ERROR);
			// Every chassis intrusion entry rates ERROR: general, drive bay, I/O card area and
			// processor area here and below, plus FANAreaIntrusion above.
			put(ReadingType.GeneralChassisIntrusion, ERROR);
			put(ReadingType.TransitionToIdle, OK);
			put(ReadingType.PciSErr, ERROR);
			put(ReadingType.DriveBayIntrusion, ERROR);
			put(ReadingType.TransitionToActive, OK);
			put(ReadingType.EisaFailSafeTimeout, WARNING);
			put(ReadingType.IoCardAreaIntrusion, ERROR);
			put(ReadingType.TransitionToBusy, OK);
			put(ReadingType.BusCorrectableError, WARNING);
			put(ReadingType.ProcessorAreaIntrusion, ERROR);
			put(ReadingType.BusUncorrectableError, ERROR);
			put(ReadingType.FatalNmi, ERROR);
			put(ReadingType.PowerButtonPressed, OK);
			put(ReadingType.SleepButtonPressed, OK);
			put(ReadingType.FruNotInstalled, WARNING);
			put(ReadingType.SlotConnectorFaultStatusAsserted, ERROR);
			put(ReadingType.PowerUp, OK);
			put(ReadingType.ResetButtonPressed, WARNING);
			// This is the last entry. Any ReadingType value without a put above has no key in the
			// table, which determines what checkReadingStatus does for it.
			put(ReadingType.UnknownOEMEvent, OK);
		}
	};
	
	/**
	 * Checks status of specified reading.
	 * @param readingType - reading type
	 * @return 
	 * <i> 0 -> OK;</i>
	 * <i> 1 -> warning;</i>
	 * <i> 3 -> error;</i>
	 */
	public static int checkReadingStatus(ReadingType readingType)
	{
		// HashMap.get returns the stored Integer, which is then unboxed to the int result. For
		// BatteryLow, the lookup finds WARNING and the method returns 1. For a ReadingType with no
		// entry, or for a null argument, get returns null and the unboxing throws
		// NullPointerException instead of returning a code.
		return mapping.get(readingType);
	}
	
	/**
	 * Replaces the stored record. Null is accepted and later returned as is.
	 */
	public void setSensorRecord(SensorRecord sensorRecord)
	{
		this.sensorRecord = sensorRecord;
	}
	
	/**
	 * Returns the same reference that was last set, or null if setSensorRecord was never called.
	 */
	public SensorRecord getSensorRecord()
	{
		return this.sensorRecord;
	}
	
	/**
	 * Stores the value as given. Any int, including negative ones, is accepted without checks.
	 */
	public void setNextRecordId(int nextRecordId) {
		this.nextRecordId = nextRecordId;
	}
	
	/**
	 * Returns the last value set, or 0 for an instance on which setNextRecordId was never called.
	 */
	public int getNextRecordId() {
		return this.nextRecordId;
	}
}
