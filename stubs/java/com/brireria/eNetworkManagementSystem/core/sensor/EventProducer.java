// Stands in for the eNMS host.
package com.brireria.eNetworkManagementSystem.core.sensor;

import com.brireria.eNetworkManagementSystem.core.dto.EventDTO;
import com.brireria.eNetworkManagementSystem.core.dto.GroupDTO;
import com.brireria.eNetworkManagementSystem.core.utils.EventBufferWrapper;

/**
 * Base of sensors that raise events into the host's event buffer.
 */
public abstract class EventProducer {
	private EventBufferWrapper eventBuffer;

	protected boolean isEventBufferSet() {
		return eventBuffer != null;
	}

	protected void setEventBuffer(EventBufferWrapper eventBuffer) {
		this.eventBuffer = eventBuffer;
	}

	protected EventDTO createEvent(String address, String source, String message, int severity, String details,
			long deviceId, long managedObjectId, String identifier, String listener, GroupDTO group) {
		return new EventDTO(message, severity, identifier);
	}

	protected void addToBuffer(EventDTO event) {
		eventBuffer.add(event);
	}
}
