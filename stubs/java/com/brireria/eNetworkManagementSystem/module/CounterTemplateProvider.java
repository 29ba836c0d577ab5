// Stands in for the eNMS host.
package com.brireria.eNetworkManagementSystem.module;

import java.util.Collection;

import com.brireria.eNetworkManagementSystem.core.dto.CounterTemplateDTO;

public interface CounterTemplateProvider {
	Collection<CounterTemplateDTO> getCommonCounterTemplatesV2();

	Collection<CounterTemplateDTO> getDeviceCounterTemplatesV2();
}
