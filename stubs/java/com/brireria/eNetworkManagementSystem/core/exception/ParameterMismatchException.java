// Stands in for the eNMS host.
package com.brireria.eNetworkManagementSystem.core.exception;

public class ParameterMismatchException extends Exception {
	public ParameterMismatchException(String message) {
		super(message);
	}
}
