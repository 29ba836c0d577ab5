// Stands in for the eNMS host.
package com.brireria.eNetworkManagementSystem.enums;

public enum CredentialType {
	NO_CREDENTIAL
}
