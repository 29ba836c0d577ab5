// Stands in for the eNMS host.
package com.brireria.eNetworkManagementSystem.utils;

public final class Constants {
	public static final String INTERNAL_LISTENER = "internal";

	private Constants() {
	}
}
