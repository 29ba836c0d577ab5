/*
 * Exercises the plug-in through its host-facing methods against the simulator, mostly with one
 * shared HostedIpmi whose stub core supplies the default parameters. Setup starts the simulator,
 * builds the plug-in and runs the static initializer; teardown finalizes and then stops the
 * simulator. The tests cover module registration, the parameter description, connection checks and
 * presence-ping discovery. They also cover the property rows built from FRU, SDR and SEL data and
 * the XML sensor and counter trees.
 */
package fenberen.bss.enetworkmanagementsystem.modules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brireria.eNetworkManagementSystem.core.dto.DeviceDTO;
import com.brireria.eNetworkManagementSystem.core.dto.IPDeviceDTO;
import com.brireria.eNetworkManagementSystem.core.dto.ManagedObjectDTO;
import com.brireria.eNetworkManagementSystem.core.dto.ManagedObjectSpecificDataDTO;
import com.brireria.eNetworkManagementSystem.enums.CredentialLessDiscoveredStatus;
import com.brireria.eNetworkManagementSystem.module.CoreReferenceRequired;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import fenberen.bss.enetworkmanagementsystem.modules.action.IpmiHome;
import fenberen.bss.enetworkmanagementsystem.modules.counter.IPMICounter;
import fenberen.bss.enetworkmanagementsystem.modules.sensor.IPMISensor;
import fenberen.bss.enetworkmanagementsystem.modules.sensor.SystemEventLogCollector;

public class IPMITest {

	private static final String SUCCESS = "Connection was successfully verified.";

	private static HostedIpmi plugin;

	@BeforeClass
	public static void start() throws Exception {
		HostedIpmi.start();
		plugin = new HostedIpmi();
		// The plug-in is built before the static initializer runs, and initialization is expected
		// to report success.
		assertTrue(IPMI.pluginInitialize());
	}

	@AfterClass
	public static void finish() throws Exception {
		// Finalization sits in try so that finally stops the simulator even when the assertion
		// fails.
		try {
			assertTrue(IPMI.pluginFinalize());
		} finally {
			HostedIpmi.stop();
		}
	}

	@Test
	public void registersModulesWithTheCore() {
		assertTrue(plugin.sensor(IPMISensor.getName()) instanceof IPMISensor);
		assertTrue(plugin.counter(IPMICounter.getName()) instanceof IPMICounter);
		for (Object module : new Object[] { plugin.sensor(IPMISensor.getName()),
				plugin.sensor(SystemEventLogCollector.getName()),
				plugin.counter(IPMICounter.getName()) }) {
			// Each module, and the device from discoverDevice, must hold the very same core
			// reference as the plug-in, checked by identity with assertSame.
			assertSame(plugin.getCoreReference(), ((CoreReferenceRequired) module).getCoreReference());
		}
		assertSame(plugin.getCoreReference(), plugin.discoverDevice("127.0.0.1").getCoreReference());
		assertEquals("ipmi-management-console.jar", plugin.getJarFile());
	}

	@Test
	public void describesItsParameters() {
		List<String> codes = new ArrayList<String>();
		ManagedObjectSpecificDataDTO privilege = null;
		// The loop leaves the last parameter in privilege, which the asserts below expect to be
		// privilegeLevel.
		for (ManagedObjectSpecificDataDTO parameter : plugin.getMoSpecificData()) {
			codes.add(parameter.getCode());
			privilege = parameter;
		}
		assertEquals(Arrays.asList("host", "user", "password", "bmcKey", "privilegeLevel"), codes);
		// The default level is User, and the config lists the allowed levels separated by
		// semicolons.
		assertEquals("User", privilege.getValue());
		assertEquals("Callback;User;Operator;Administrator", privilege.getConfig());
	}

	@Test
	public void testsTheConnection() {
		// Each of the three levels logs in with the right password; a wrong password or an empty
		// level instead gives a message starting with the failure text.
		assertEquals(SUCCESS, plugin.testConnection(HostedIpmi.parameters(HostedIpmi.PASSWORD,
				"Administrator")));
		assertEquals(SUCCESS, plugin.testConnection(HostedIpmi.parameters(HostedIpmi.PASSWORD, "User")));
		assertEquals(SUCCESS, plugin.testConnection(HostedIpmi.parameters(HostedIpmi.PASSWORD,
				"Operator")));
		assertTrue(plugin.testConnection(HostedIpmi.parameters("wrong", "Administrator")).startsWith(
				"Connection verification failed"));
		assertTrue(plugin.testConnection(HostedIpmi.parameters(HostedIpmi.PASSWORD, "")).startsWith(
				"Connection verification failed"));
	}

	@Test
	public void discoversByPresencePing() {
		assertEquals(CredentialLessDiscoveredStatus.FOUND_BUT_REQUIRES_CONFIGURATION, discover("127.0.0.1"));
		assertEquals(CredentialLessDiscoveredStatus.NOT_FOUND, discover("127.0.0.2"));
	}

	/**
	 * Wraps the address in the host DTOs the plug-in takes and returns the status of the first
	 * discovery result only.
	 */
	private static CredentialLessDiscoveredStatus discover(String address) {
		IPDeviceDTO host = new IPDeviceDTO();
		DeviceDTO device = new DeviceDTO();
		device.setAddress(address);
		host.setNmsDevice(device);
		return plugin.credentialLessDiscover(host).iterator().next().getCredentialLessDiscoveryStatus();
	}

	@Test
	public void loadsFruAndSdr() {
		List<Object[]> rows = properties(null);
		// Each row is an Object array of four cells: the first row is the general host entry, and
		// row 5 carries the FRU table in its last cell.
		assertArrayEquals(new Object[] { "general", "", "host", "127.0.0.1" }, rows.get(0));
		String[][] fru = (String[][]) rows.get(5)[3];
		assertEquals("fru", rows.get(5)[0]);
		// FRU labels carry a space on each side, so the matches must include them; the date check
		// only looks for a year within the value.
		assertTrue(Arrays.asList(fru).stream().anyMatch(
				row -> row[0].equals(" Board Manufacturer ") && row[1].equals("Acme Corp")));
		assertTrue(Arrays.asList(fru).stream().anyMatch(row -> row[0].equals(" Product Name ")
				&& row[1].equals("Acme Server")));
		assertTrue(Arrays.asList(fru).stream().anyMatch(row -> row[0].equals(" Manufacture Date ")
				&& row[1].contains("2023")));
		String[][] sdr = (String[][]) rows.get(6)[3];
		// The first two SDR rows are numeric sensors whose reading and four trailing values are
		// formatted as doubles. The third row, a presence sensor, shows a state name as its
		// reading, unit Unspecified and empty trailing cells.
		assertArrayEquals(new String[] { "0", "1", "CPU Temp", "Temperature", "85.0", "DegreesC", "3",
				"15.0", "70.0", "10.0", "80.0" }, sdr[0]);
		assertArrayEquals(new String[] { "0", "2", "Fan 1", "Fan", "3000.0", "Rpm", "0", "1500.0", "0.0",
				"1000.0", "0.0" }, sdr[1]);
		assertArrayEquals(new String[] { "1", "3", "PSU 1 Presence", "PowerSupply",
				"PowerSupplyPresenceDetected", "Unspecified", "0", "", "", "", "" }, sdr[2]);
	}

	@Test
	public void loadsSel() {
		// Passing a parameter switches to the two-argument load, whose row 5 holds the SEL table
		// of three events.
		String[][] sel = (String[][]) properties(true).get(5)[3];
		assertEquals(3, sel.length);
		// Columns 1 to 3 give the sensor type, the assertion direction and the reading type;
		// column 5 holds a numeric status, 3 for this critical going-high assertion.
		assertArrayEquals(new String[] { "1", "Temperature", "Assertion", "UpperCriticalGoingHigh" },
				Arrays.copyOf(sel[0], 4));
		assertEquals("3", sel[0][5]);
		assertArrayEquals(new String[] { "PowerSupply", "Deassertion", "PowerSupplyFailureDetected" },
				Arrays.copyOfRange(sel[2], 1, 4));
		// An ERROR event's deassertion reads OK
		assertEquals("0", sel[2][5]);
	}

	@Test
	public void reportsAConnectionErrorAsARow() {
		// A second plug-in, built with a wrong password, goes through the same loading path.
		// Instead of throwing, it is expected to end its rows with an error row whose third cell
		// is connection.
		HostedIpmi wrong = new HostedIpmi(HostedIpmi.parameters("wrong", "Administrator"));
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Object row : wrong.loadManagedObjectPropertiesData(mo())) {
			rows.add((Object[]) row);
		}
		assertEquals("error", rows.get(rows.size() - 1)[0]);
		assertEquals("connection", rows.get(rows.size() - 1)[2]);
	}

	private static List<Object[]> properties(Object param) {
		List<Object[]> rows = new ArrayList<Object[]>();
		// null selects the one-argument load; any other value is passed on as the second argument.
		for (Object row : param == null ? plugin.loadManagedObjectPropertiesData(mo())
				: plugin.loadManagedObjectPropertiesData(mo(), param)) {
			rows.add((Object[]) row);
		}
		return rows;
	}

	private static ManagedObjectDTO mo() {
		ManagedObjectDTO mo = new ManagedObjectDTO();
		// The id must be MO_ID, because the stub core returns parameters for no other id.
		mo.setId(HostedIpmi.MO_ID);
		return mo;
	}

	@Test
	public void readsTheTrees() throws Throwable {
		// Sensors are grouped under a non-selectable node for each sensor type, and each leaf
		// carries its record id.
		String sensors = (String) plugin.process("readSensorsTree", HostedIpmi.MO_ID);
		assertTrue(sensors.contains("<node name=\"Temperature\" selectable=\"false\"><node name=\"CPU Temp\" id=\"1\""));
		assertTrue(sensors.contains("<node name=\"Fan 1\" id=\"2\""));
		assertTrue(sensors.contains("<node name=\"PowerSupply\" selectable=\"false\"><node name=\"PSU 1 Presence\" id=\"3\""));
		String counters = (String) plugin.process("readCountersTree", HostedIpmi.MO_ID);
		assertTrue(counters.contains("<node name=\"CPU Temp\" id=\"1\""));
		assertTrue(counters.contains("<node name=\"Fan 1\" id=\"2\""));
		// The counters tree lists only the two numeric sensors; the presence sensor with id 3 is
		// left out.
		assertTrue(!counters.contains("id=\"3\""));
	}

	@Test
	public void goesHome() {
		// With these arguments the action returns its first argument, the target path.
		assertEquals("ipmi/home", new IpmiHome(null).gotoIpmiHome("ipmi/home", "result"));
	}
}
