// Stands in for the eNMS host.
package com.brireria.eNetworkManagementSystem.core.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the host's services by their interface.
 */
public class RemoteServiceManager {
	private final Map<Class<?>, Object> services = new HashMap<>();

	public <T> void register(Class<T> type, T service) {
		services.put(type, service);
	}

	public Object get(Class<?> type) {
		return services.get(type);
	}
}
