// Stands in for the eNMS host.
package com.brireria.eNetworkManagementSystem.core.dto;

/**
 * An event made by an EventProducer.
 */
public class EventDTO {
	private final String address;
	private final String source;
	private final String message;
	private final int severity;
	private final String details;
	private final long deviceId;
	private final long managedObjectId;
	private final String identifier;
	private final String listener;
	private final GroupDTO group;

	public EventDTO(String address, String source, String message, int severity, String details, long deviceId,
			long managedObjectId, String identifier, String listener, GroupDTO group) {
		this.address = address;
		this.source = source;
		this.message = message;
		this.severity = severity;
		this.details = details;
		this.deviceId = deviceId;
		this.managedObjectId = managedObjectId;
		this.identifier = identifier;
		this.listener = listener;
		this.group = group;
	}

	public String getAddress() {
		return address;
	}

	public String getSource() {
		return source;
	}

	public String getMessage() {
		return message;
	}

	public int getSeverity() {
		return severity;
	}

	public String getDetails() {
		return details;
	}

	public long getDeviceId() {
		return deviceId;
	}

	public long getManagedObjectId() {
		return managedObjectId;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getListener() {
		return listener;
	}

	public GroupDTO getGroup() {
		return group;
	}
}
