// Stands in for the eNMS host.
package com.brireria.eNetworkManagementSystem.core.discovery;

import java.util.Collection;

import com.brireria.eNetworkManagementSystem.core.discovery2.dto.CredentialLessDiscoveredResponseDTO;
import com.brireria.eNetworkManagementSystem.core.dto.IPDeviceDTO;

public interface ICredentialLessDiscover {
	Collection<CredentialLessDiscoveredResponseDTO> credentialLessDiscover(IPDeviceDTO host);
}
