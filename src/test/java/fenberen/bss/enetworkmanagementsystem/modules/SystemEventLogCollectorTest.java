/*
 * Tests the system event log collector, a sensor module that raises events into the buffer passed
 * in its params. params() builds a sensor with id 7 whose lastTimestamp entry is "0", a service
 * manager whose SensorService returns that same sensor, the test's event buffer and the two
 * severity settings. collector() takes the collector from a new HostedIpmi each time. The tests
 * check that only new log entries raise events, how errorSeverity maps to event severity, that
 * single-sample mode raises nothing, and that a missing sensor is rejected.
 */
package fenberen.bss.enetworkmanagementsystem.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brireria.eNetworkManagementSystem.core.dto.EventDTO;
import com.brireria.eNetworkManagementSystem.core.dto.SensorDTO;
import com.brireria.eNetworkManagementSystem.core.dto.SensorSpecificDataDTO;
import com.brireria.eNetworkManagementSystem.core.exception.ParameterMismatchException;
import com.brireria.eNetworkManagementSystem.core.service.SensorService;
import com.brireria.eNetworkManagementSystem.core.utils.EventBufferWrapper;
import com.brireria.eNetworkManagementSystem.core.utils.RemoteServiceManager;

import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import fenberen.bss.enetworkmanagementsystem.modules.sensor.SystemEventLogCollector;

public class SystemEventLogCollectorTest {

	@BeforeClass
	public static void start() throws Exception {
		HostedIpmi.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		HostedIpmi.stop();
	}

	/**
	 * JUnit builds a new instance of the class for each test method, so each test starts with an
	 * empty buffer. Within one test the buffer keeps every event from every probe.
	 */
	private final EventBufferWrapper buffer = new EventBufferWrapper();
	private final SensorSpecificDataDTO lastTimestamp = new SensorSpecificDataDTO();

	/**
	 * Params of a sensor whose lastTimestamp starts at "0", for a fresh plug-in's collector.
	 */
	private Map<String, Object> params(String warningSeverity, String errorSeverity) {
		final SensorDTO sensor = new SensorDTO();
		sensor.setSensorId(7L);
		lastTimestamp.setName("lastTimestamp");
		// Reset on every call, so each call to params(), including the four in
		// mapsErrorSeverities, starts again from "0" on the same object.
		lastTimestamp.setValue("0");
		sensor.getSensorSpecificData().add(lastTimestamp);
		RemoteServiceManager services = new RemoteServiceManager();
		// The lambda ignores the id and the flag and returns this sensor for any lookup.
		services.register(SensorService.class, (id, withData) -> sensor);
		Map<String, Object> params = HostedIpmi.probeParameters(HostedIpmi.PASSWORD, "Administrator");
		params.put("sensor", sensor);
		params.put("eventBufferWrapper", buffer);
		params.put("remoteServiceManager", services);
		params.put("warningSeverity", warningSeverity);
		params.put("errorSeverity", errorSeverity);
		return params;
	}

	private static SystemEventLogCollector collector() {
		// A new HostedIpmi for each call, so no collector state carries over from an earlier
		// probe.
		return (SystemEventLogCollector) new HostedIpmi().sensor(SystemEventLogCollector.getName());
	}

	@Test
	public void raisesEachNewEntryOnce() throws Exception {
		SystemEventLogCollector collector = collector();
		Map<String, Object> params = params("1", "1");
		// The first probe must raise three events and move lastTimestamp above 0.
		collector.probe(null, HostedIpmi.MO_ID, params, 5000, false, false);
		List<EventDTO> events = buffer.getEvents();
		assertEquals(3, events.size());
		assertEquals("IPMI event: UpperCriticalGoingHigh", events.get(0).getMessage());
		assertTrue(events.get(0).getIdentifier().endsWith(".0.3"));
		assertEquals(2, events.get(0).getSeverity());
		assertEquals("IPMI event: PowerSupplyFailureDetected deassertion", events.get(2).getMessage());
		assertTrue(events.get(2).getIdentifier().endsWith(".1.3"));
		assertEquals(6, events.get(2).getSeverity());
		String saved = lastTimestamp.getValue();
		assertTrue(Long.parseLong(saved) > 0);

		// Run again with the same params, and so with the saved timestamp, the probe must raise no
		// event and leave the timestamp as it was. events is the buffer's own list here, so its
		// size shows any new event.
		collector.probe(null, HostedIpmi.MO_ID, params, 5000, false, false);
		assertEquals(3, events.size());
		assertEquals(saved, lastTimestamp.getValue());
	}

	@Test
	public void mapsErrorSeverities() throws Exception {
		// Pairs of {errorSeverity setting, expected severity}. For example, "2" must give 3, and
		// the non-numeric "x" must give 6.
		String[][] mapping = { { "0", "0" }, { "2", "3" }, { "3", "4" }, { "x", "6" } };
		for (String[] setting : mapping) {
			collector().probe(null, HostedIpmi.MO_ID, params("0", setting[0]), 5000, false, false);
			// The buffer keeps events from earlier iterations, so the check reads the
			// second-to-last event added so far rather than a fixed index.
			assertEquals(Integer.parseInt(setting[1]), buffer.getEvents().get(buffer.getEvents().size() - 2)
					.getSeverity());
		}
	}

	@Test
	public void singleSampleRaisesNothing() throws Exception {
		// With acquireSingleSample true, the probe must raise no event and leave lastTimestamp at
		// "0".
		collector().probe(null, HostedIpmi.MO_ID, params("1", "1"), 5000, false, true);
		assertEquals(0, buffer.getEvents().size());
		assertEquals("0", lastTimestamp.getValue());
	}

	@Test(expected = ParameterMismatchException.class)
	public void needsTheSensor() throws Exception {
		Map<String, Object> params = params("1", "1");
		// With the "sensor" entry removed, the probe must throw ParameterMismatchException.
		params.remove("sensor");
		collector().probe(null, HostedIpmi.MO_ID, params, 5000, false, false);
	}
}
