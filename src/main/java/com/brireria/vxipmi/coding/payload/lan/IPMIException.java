package com.brireria.vxipmi.coding.payload.lan;

import com.brireria.vxipmi.coding.payload.CompletionCode;

/**
 * Thrown when a BMC answers a command with a completion code other than 00.
 */
public class IPMIException extends Exception {

	private static final long serialVersionUID = 4123093720435616873L;

	private final CompletionCode completionCode;

	public IPMIException(CompletionCode completionCode) {
		// The completion code's message is the exception text. A null completionCode throws
		// NullPointerException here.
		super(completionCode.getMessage());
		this.completionCode = completionCode;
	}

	public CompletionCode getCompletionCode() {
		return completionCode;
	}
}
