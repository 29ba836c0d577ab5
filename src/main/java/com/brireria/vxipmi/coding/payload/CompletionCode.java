/*
 * Maps the completion-code byte of an IPMI answer to a named constant with a readable message;
 * lookups scan the constants in order and fall back to UnspecifiedError.
 */
package com.brireria.vxipmi.coding.payload;

/**
 * Completion codes of IPMI answers.
 */
public enum CompletionCode {
	Ok(0x00, "Command completed normally"),
	NodeBusy(0xC0, "Node busy"),
	InvalidCommand(0xC1, "Invalid command"),
	InvalidCommandForLun(0xC2, "Command invalid for given LUN"),
	Timeout(0xC3, "Timeout while processing command"),
	OutOfSpace(0xC4, "Out of space"),
	ReservationCancelled(0xC5, "Reservation cancelled or invalid reservation ID"),
	RequestDataTruncated(0xC6, "Request data truncated"),
	RequestDataLengthInvalid(0xC7, "Request data length invalid"),
	RequestDataLengthLimitExceeded(0xC8, "Request data field length limit exceeded"),
	ParameterOutOfRange(0xC9, "Parameter out of range"),
	CannotReturnRequestedDataBytes(0xCA, "Cannot return number of requested data bytes"),
	DataNotPresent(0xCB, "Requested sensor, data, or record not present"),
	InvalidDataField(0xCC, "Invalid data field in request"),
	IllegalCommand(0xCD, "Command illegal for specified sensor or record type"),
	CannotRespond(0xCE, "Command response could not be provided"),
	DuplicatedRequest(0xCF, "Cannot execute duplicated request"),
	SdrInUpdateMode(0xD0, "SDR repository in update mode"),
	FirmwareInUpdateMode(0xD1, "Device in firmware update mode"),
	BmcInitializing(0xD2, "BMC initialization in progress"),
	DestinationUnavailable(0xD3, "Destination unavailable"),
	InsufficientPrivilege(0xD4, "Insufficient privilege level"),
	NotSupportedInPresentState(0xD5, "Command not supported in present state"),
	SubFunctionDisabled(0xD6, "Command sub-function disabled or unavailable"),
	UnspecifiedError(0xFF, "Unspecified error");

	/**
	 * Held as an unsigned value 0x00..0xFF, as the answer byte reads when taken unsigned.
	 */
	private final int code;
	private final String message;

	CompletionCode(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * A code the specification does not name reads as UnspecifiedError.
	 */
	public static CompletionCode parseInt(int code) {
		// The argument must already be in 0..255. A sign-extended byte such as (byte) 0xC1, which
		// is -63, matches nothing and comes back as UnspecifiedError instead of InvalidCommand.
		for (CompletionCode value : values()) {
			if (value.code == code) {
				return value;
			}
		}
		// Unknown codes land here too, so getCode on the result can differ from the input:
		// parseInt(0x80) returns a constant whose code is 0xFF.
		return UnspecifiedError;
	}
}
