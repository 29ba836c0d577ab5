// Stands in for the eNMS host.
package com.brireria.eNetworkManagementSystem.module;

public interface CoreReferenceRequired {
	void setCoreReference(ICoreModule coreReference);

	ICoreModule getCoreReference();
}
