// Stands in for the eNMS host.
package com.brireria.eNetworkManagementSystem.core.dto;

/**
 * An event made by an EventProducer.
 */
public class EventDTO {
	private final String message;
	private final int severity;
	private final String identifier;

	public EventDTO(String message, int severity, String identifier) {
		this.message = message;
		this.severity = severity;
		this.identifier = identifier;
	}

	public String getMessage() {
		return message;
	}

	public int getSeverity() {
		return severity;
	}

	public String getIdentifier() {
		return identifier;
	}
}
