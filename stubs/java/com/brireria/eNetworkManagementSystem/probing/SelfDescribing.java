// Stands in for the eNMS host.
package com.brireria.eNetworkManagementSystem.probing;

import java.util.Map;

import com.brireria.eNetworkManagementSystem.core.dto.ProbingObjectDefinitionDTO;
import com.brireria.eNetworkManagementSystem.enums.CredentialType;

public interface SelfDescribing {
	CredentialType getCredentialType();

	ProbingObjectDefinitionDTO getDefinition(String lang, Long managedObjectId, String address,
			boolean populateParameters);

	Map<String, Object> getParams(Long managedObjectId, Map<String, Object> queryContext);

	String validateParam(String paramName, Object paramValue);
}
