/*
 * Tests the IPMI sensor and counter probing modules against HostedIpmi. start() runs
 * HostedIpmi.start() once before every test and builds one plug-in, and stop() runs
 * HostedIpmi.stop() after all of them. Each probe helper starts from HostedIpmi.probeParameters
 * with HostedIpmi.PASSWORD and "Administrator", adds a type key naming one record, and probes
 * HostedIpmi.MO_ID with a 5000 timeout. The tests check which record ids read, which exceptions
 * failures throw, and what validateParam, getParams and getDefinition return.
 */
package fenberen.bss.enetworkmanagementsystem.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brireria.eNetworkManagementSystem.core.exception.TimeoutException;
import com.brireria.eNetworkManagementSystem.core.exception.VxGeneralException;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import fenberen.bss.enetworkmanagementsystem.modules.counter.IPMICounter;
import fenberen.bss.enetworkmanagementsystem.modules.sensor.IPMISensor;

public class ProbesTest {

	/**
	 * Static so that start() fills these once and every test shares them; they stay null if
	 * start() fails.
	 */
	private static HostedIpmi plugin;
	private static IPMISensor sensor;
	private static IPMICounter counter;

	@BeforeClass
	public static void start() throws Exception {
		HostedIpmi.start();
		plugin = new HostedIpmi();
		// The module is looked up by the name its class reports; a module of another type fails
		// here with a ClassCastException, before any test runs.
		sensor = (IPMISensor) plugin.sensor(IPMISensor.getName());
		counter = (IPMICounter) plugin.counter(IPMICounter.getName());
	}

	@AfterClass
	public static void stop() throws Exception {
		HostedIpmi.stop();
	}

	private static Float probeSensor(String id) throws Exception {
		Map<String, Object> params = HostedIpmi.probeParameters(HostedIpmi.PASSWORD, "Administrator");
		// The id is quoted after the "Temperature." prefix, so id "1" gives the value
		// Temperature."1".
		params.put("sensorType", "Temperature.\"" + id + "\"");
		// The arguments are a null device, discoveryLaunch false and acquireSingleSample false,
		// following the SensorProbingModule parameter order.
		return sensor.probe(null, HostedIpmi.MO_ID, params, 5000, false, false);
	}

	private static String probeCounter(String id) throws Throwable {
		Map<String, Object> params = HostedIpmi.probeParameters(HostedIpmi.PASSWORD, "Administrator");
		params.put("counterType", "Temperature.\"" + id + "\"");
		return counter.probeStatistics(null, HostedIpmi.MO_ID, params, 5000);
	}

	@Test
	public void sensorProbeTimesFullAndCompactSensors() throws Exception {
		// Records 1 and 3 must each read a value of at least 1.
		assertTrue(probeSensor("1") >= 1);
		assertTrue(probeSensor("3") >= 1);
	}

	@Test(timeout = 20000)
	public void sensorProbeFails() throws Exception {
		// A non-numeric id and an unknown numeric id must each throw VxGeneralException; fail(id)
		// names any id that read without an error.
		for (String id : new String[] { "abc", "99" }) {
			try {
				probeSensor(id);
				fail(id);
			} catch (VxGeneralException e) {
				// a missing record ends after one reservation renewal
			}
		}
	}

	@Test
	public void counterProbeReadsFullSensors() throws Throwable {
		// The counter gives its reading as a string in float form, so 85 reads as "85.0".
		assertEquals("85.0", probeCounter("1"));
		assertEquals("3000.0", probeCounter("2"));
	}

	@Test(timeout = 20000)
	public void counterProbeFailsOnOtherRecords() throws Throwable {
		// Record 3 reads as a sensor but must fail as a counter, as must the unknown id 99, both
		// with TimeoutException.
		for (String id : new String[] { "3", "99" }) {
			try {
				probeCounter(id);
				fail(id);
			} catch (TimeoutException e) {
				// the compact sensor is an invalid counter
			}
		}
	}

	@Test
	public void describeAndValidateTheirParameters() {
		// validateParam returns the parameter's name when the value is empty and "" when it
		// accepts the value.
		assertEquals("sensorType", sensor.validateParam("sensorType", ""));
		assertEquals("", sensor.validateParam("sensorType", "Temperature.\"1\""));
		assertEquals("port", counter.validateParam("port", ""));
		assertEquals("", counter.validateParam("port", "623"));
		assertEquals("host", counter.validateParam("host", ""));
		assertEquals("", counter.validateParam("host", "127.0.0.1"));
		assertEquals("", counter.validateParam("counterType", "Temperature.\"1\""));
		// getParams is called with a null query context, and both maps must still hold a
		// "CounterKey" entry.
		assertTrue(sensor.getParams(HostedIpmi.MO_ID, null).containsKey("CounterKey"));
		assertTrue(counter.getParams(HostedIpmi.MO_ID, null).containsKey("CounterKey"));
		assertEquals(1, counter.getDefinition("en", HostedIpmi.MO_ID, "127.0.0.1", true)
				.getParameters().size());
	}
}
