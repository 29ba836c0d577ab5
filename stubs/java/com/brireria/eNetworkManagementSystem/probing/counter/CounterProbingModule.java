// Stands in for the eNMS host.
package com.brireria.eNetworkManagementSystem.probing.counter;

import java.util.Map;

import com.brireria.eNetworkManagementSystem.core.dto.DeviceDTO;

public interface CounterProbingModule {
	String probeStatistics(DeviceDTO device, Long managedObjectId, Map<String, Object> params, Integer timeout)
			throws Throwable;

	String[] probeStatisticsGroup(DeviceDTO device, Long managedObjectId, Map<String, Object> params,
			Integer timeout) throws Throwable;

	String getXmlStringForTreeView(long managedObjectId) throws Exception;
}
