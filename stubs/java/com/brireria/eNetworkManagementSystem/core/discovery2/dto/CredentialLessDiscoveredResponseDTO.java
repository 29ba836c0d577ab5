// Stands in for the eNMS host.
package com.brireria.eNetworkManagementSystem.core.discovery2.dto;

import com.brireria.eNetworkManagementSystem.enums.CredentialLessDiscoveredStatus;

public class CredentialLessDiscoveredResponseDTO {
	private CredentialLessDiscoveredStatus credentialLessDiscoveryStatus;

	public CredentialLessDiscoveredStatus getCredentialLessDiscoveryStatus() {
		return credentialLessDiscoveryStatus;
	}

	public void setCredentialLessDiscoveryStatus(CredentialLessDiscoveredStatus credentialLessDiscoveryStatus) {
		this.credentialLessDiscoveryStatus = credentialLessDiscoveryStatus;
	}
}
