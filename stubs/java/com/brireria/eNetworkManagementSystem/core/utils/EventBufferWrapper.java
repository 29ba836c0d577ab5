// Stands in for the eNMS host.
package com.brireria.eNetworkManagementSystem.core.utils;

import java.util.ArrayList;
import java.util.List;

import com.brireria.eNetworkManagementSystem.core.dto.EventDTO;

/**
 * Collects the events that sensors raise.
 */
public class EventBufferWrapper {
	private final List<EventDTO> events = new ArrayList<>();

	public void add(EventDTO event) {
		events.add(event);
	}

	public List<EventDTO> getEvents() {
		return events;
	}
}
