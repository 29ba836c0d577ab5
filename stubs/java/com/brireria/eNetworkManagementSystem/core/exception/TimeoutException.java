// Stands in for the eNMS host.
package com.brireria.eNetworkManagementSystem.core.exception;

public class TimeoutException extends Exception {
	public TimeoutException(String message, Throwable cause) {
		super(message, cause);
	}
}
