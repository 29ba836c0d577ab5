// Stands in for the eNMS host.
package com.brireria.eNetworkManagementSystem.core.exception;

public class VxGeneralException extends RuntimeException {
	public VxGeneralException(String message) {
		super(message);
	}

	public VxGeneralException(String message, Throwable cause) {
		super(message, cause);
	}
}
