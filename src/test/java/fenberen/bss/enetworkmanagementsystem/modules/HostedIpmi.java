/*
 * Test harness for the IPMI plug-in: start and stop run the simulator script and block until it
 * exits. Each instance wires the plug-in to a stub core that hands connection parameters only to
 * managed object MO_ID. The parameters come from probeParameters, turned into DTOs by parameters.
 * sensor and counter read registered modules back by name.
 */
package fenberen.bss.enetworkmanagementsystem.modules;

import com.brireria.eNetworkManagementSystem.core.dto.ManagedObjectSpecificDataDTO;
import com.brireria.eNetworkManagementSystem.core.dto.SensorDTO;
import com.brireria.eNetworkManagementSystem.module.ICoreModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts and stops the simulated BMC of stubs/ipmi_sim, and creates the plug-in as the host does,
 * with one managed object (MO_ID) pointed at it.
 */
public class HostedIpmi extends IPMI {

	public static final Long MO_ID = 1L;
	/**
	 * This is the password the tests use for a successful login; other values exercise the failure
	 * paths.
	 */
	public static final String PASSWORD = "ipmipass";

	public HostedIpmi() {
		this(parameters(PASSWORD, "Administrator"));
	}

	public HostedIpmi(final Collection<ManagedObjectSpecificDataDTO> parameters) {
		// The stub core answers parameter lookups only for MO_ID, returns an empty list for any
		// other id, and ignores saved sensors.
		super(new ICoreModule() {
			public Collection<ManagedObjectSpecificDataDTO> getManagedApplicationSpecificParameters(
					Long id) {
				return MO_ID.equals(id) ? parameters : new ArrayList<ManagedObjectSpecificDataDTO>();
			}

			public void saveSensor(SensorDTO sensor) {
			}
		}, null, null);
	}

	public Object sensor(String name) {
		// Looks the name up in the sensor registry inherited from IPMI.
		return sensorManager.get(name);
	}

	public Object counter(String name) {
		return counterManager.get(name);
	}

	public static void start() throws Exception {
		run("start");
	}

	public static void stop() throws Exception {
		run("stop");
	}

	private static void run(String action) throws Exception {
		// inheritIO sends the script's output to the test's own output, and waitFor blocks until
		// the script exits.
		int exit = new ProcessBuilder("bash", "stubs/ipmi_sim/sim.sh", action).inheritIO().start()
				.waitFor();
		// A nonzero exit status aborts the caller with the action and the code in the message.
		if (exit != 0) {
			throw new IllegalStateException("sim.sh " + action + " exited with " + exit);
		}
	}

	public static List<ManagedObjectSpecificDataDTO> parameters(String password, String privilege) {
		List<ManagedObjectSpecificDataDTO> result = new ArrayList<ManagedObjectSpecificDataDTO>();
		// Each map entry becomes one DTO with the key as code and the value as text; the map is a
		// HashMap, so the list order is not fixed.
		for (Map.Entry<String, Object> entry : probeParameters(password, privilege).entrySet()) {
			ManagedObjectSpecificDataDTO parameter = new ManagedObjectSpecificDataDTO();
			parameter.setCode(entry.getKey());
			parameter.setValue((String) entry.getValue());
			result.add(parameter);
		}
		return result;
	}

	/**
	 * The connection values as the modules that take them from their params read them.
	 */
	public static Map<String, Object> probeParameters(String password, String privilege) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("host", "127.0.0.1");
		result.put("user", "admin");
		result.put("password", password);
		// The BMC key is empty, as in the connector test's successful sessions.
		result.put("bmcKey", "");
		result.put("privilegeLevel", privilege);
		return result;
	}
}
