// Stands in for the eNMS host.
package com.brireria.eNetworkManagementSystem.enums;

public enum CredentialLessDiscoveredStatus {
	FOUND_BUT_REQUIRES_CONFIGURATION, NOT_FOUND
}
