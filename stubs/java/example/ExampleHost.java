// Stands in for the eNMS host: creates the IPMI plug-in as the host does and runs one job on one managed object.
package example;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.brireria.eNetworkManagementSystem.core.dto.DeviceDTO;
import com.brireria.eNetworkManagementSystem.core.dto.EventDTO;
import com.brireria.eNetworkManagementSystem.core.dto.IPDeviceDTO;
import com.brireria.eNetworkManagementSystem.core.dto.ManagedObjectDTO;
import com.brireria.eNetworkManagementSystem.core.dto.ManagedObjectSpecificDataDTO;
import com.brireria.eNetworkManagementSystem.core.dto.SensorDTO;
import com.brireria.eNetworkManagementSystem.core.dto.SensorSpecificDataDTO;
import com.brireria.eNetworkManagementSystem.core.service.SensorService;
import com.brireria.eNetworkManagementSystem.core.utils.EventBufferWrapper;
import com.brireria.eNetworkManagementSystem.core.utils.RemoteServiceManager;
import com.brireria.eNetworkManagementSystem.module.ICoreModule;
import com.brireria.eNetworkManagementSystem.probing.counter.CounterProbingModule;
import com.brireria.eNetworkManagementSystem.probing.sensor.SensorProbingModule;

import fenberen.bss.enetworkmanagementsystem.modules.IPMI;
import fenberen.bss.enetworkmanagementsystem.modules.counter.IPMICounter;
import fenberen.bss.enetworkmanagementsystem.modules.sensor.IPMISensor;
import fenberen.bss.enetworkmanagementsystem.modules.sensor.SystemEventLogCollector;

public class ExampleHost {
	private static final List<String> JOBS = List.of("schema", "test", "properties", "sel", "discover", "sensors-tree",
			"counters-tree", "sensor-probe", "counter-probe", "sel-events");
	private static final Long MO_ID = 1L;
	private static final Integer TIMEOUT = 5000;

	public static void main(String[] args) {
		String job = args.length > 0 ? args[0] : "";
		int first = job.endsWith("-probe") ? 2 : 1;
		if (!JOBS.contains(job) || args.length < first) {
			System.err.println("usage: JOB [ID] [HOST USER PASSWORD PRIVILEGE [BMCKEY]]\nJOB: one of " + JOBS
					+ " (ID only for sensor-probe and counter-probe)");
			System.exit(2);
		}
		String id = first == 2 ? args[1] : null;
		// The managed object's parameters, also the params map of the modules that take them directly
		String[] codes = { "host", "user", "password", "privilegeLevel", "bmcKey" };
		Collection<ManagedObjectSpecificDataDTO> moParams = new ArrayList<>();
		Map<String, Object> params = new HashMap<>();
		for (int i = 0; i < codes.length; i++) {
			ManagedObjectSpecificDataDTO p = new ManagedObjectSpecificDataDTO();
			p.setCode(codes[i]);
			p.setValue(first + i < args.length ? args[first + i] : "");
			moParams.add(p);
			params.put(codes[i], p.getValue());
		}
		DeviceDTO device = new DeviceDTO();
		device.setAddress((String) params.get("host"));
		Map<Long, SensorDTO> sensors = new HashMap<>();
		ICoreModule core = new ICoreModule() {
			public Collection<ManagedObjectSpecificDataDTO> getManagedApplicationSpecificParameters(Long moId) {
				return MO_ID.equals(moId) ? moParams : List.of();
			}

			public void saveSensor(SensorDTO sensor) {
				sensors.put(sensor.getSensorId(), sensor);
			}
		};
		// The host reaches the plug-in's module managers; this subclass adds nothing else
		var plugin = new IPMI(core, null, null) {
			Object sensor(String name) { return sensorManager.get(name); }
			Object counter(String name) { return counterManager.get(name); }
		};
		if (!IPMI.pluginInitialize()) {
			System.err.println("pluginInitialize failed");
			System.exit(1);
		}
		boolean failed = false;
		try {
			switch (job) {
			case "schema" -> plugin.getMoSpecificData().forEach(p -> System.out.println(String.join(" | ",
					String.valueOf(p.getDataOrder()), p.getCode(), p.getName(), p.getValue(), p.getType(), p.getConfig())));
			case "test" -> System.out.println(plugin.testConnection(moParams));
			case "properties", "sel" -> {
				ManagedObjectDTO mo = new ManagedObjectDTO();
				mo.setId(MO_ID);
				for (Object row : job.equals("sel") ? plugin.loadManagedObjectPropertiesData(mo, true)
						: plugin.loadManagedObjectPropertiesData(mo))
					printRow((Object[]) row);
			}
			case "discover" -> {
				IPDeviceDTO ipDevice = new IPDeviceDTO();
				ipDevice.setNmsDevice(device);
				plugin.credentialLessDiscover(ipDevice).forEach(r -> System.out.println(r.getCredentialLessDiscoveryStatus()));
			}
			case "sensors-tree" -> System.out.println(plugin.process("readSensorsTree", MO_ID));
			case "counters-tree" -> System.out.println(plugin.process("readCountersTree", MO_ID));
			case "sensor-probe" -> {
				params.put("sensorType", IPMISensor.getName() + ".\"" + id + "\"");
				System.out.println(((SensorProbingModule) plugin.sensor(IPMISensor.getName())).probe(device, MO_ID,
						params, TIMEOUT, false, false));
			}
			case "counter-probe" -> {
				params.put("counterType", IPMICounter.getName() + ".\"" + id + "\"");
				System.out.println(((CounterProbingModule) plugin.counter(IPMICounter.getName()))
						.probeStatistics(device, MO_ID, params, TIMEOUT));
			}
			case "sel-events" -> {
				SensorDTO sensor = new SensorDTO();
				sensor.setSensorId(1L);
				SensorSpecificDataDTO lastTimestamp = new SensorSpecificDataDTO();
				lastTimestamp.setName("lastTimestamp");
				lastTimestamp.setValue("0");
				sensor.getSensorSpecificData().add(lastTimestamp);
				sensors.put(sensor.getSensorId(), sensor);
				EventBufferWrapper buffer = new EventBufferWrapper();
				RemoteServiceManager services = new RemoteServiceManager();
				services.register(SensorService.class, (sensorId, withSpecificData) -> sensors.get(sensorId));
				params.putAll(Map.of("sensor", sensor, "eventBufferWrapper", buffer, "remoteServiceManager", services,
						"warningSeverity", "1", "errorSeverity", "1"));
				SensorProbingModule collector = (SensorProbingModule) plugin.sensor(SystemEventLogCollector.getName());
				for (int run = 1, seen = 0; run <= 2; run++, seen = buffer.getEvents().size()) {
					collector.probe(device, MO_ID, params, TIMEOUT, false, false);
					List<EventDTO> events = buffer.getEvents().subList(seen, buffer.getEvents().size());
					System.out.println("probe " + run + ": " + events.size() + " new events");
					for (EventDTO e : events)
						System.out.println(e.getSeverity() + " | " + e.getIdentifier() + " | " + e.getMessage());
					System.out.println("lastTimestamp = "
							+ sensors.get(1L).getSensorSpecificData().iterator().next().getValue());
				}
			}
			}
		} catch (Throwable e) {
			System.err.println(e.getClass().getSimpleName() + ": " + e.getMessage());
			failed = true;
		}
		IPMI.pluginFinalize();
		if (failed)
			System.exit(1);
	}

	// Prints a properties row {type, subType, name, value}; a table value gives one line per inner row
	private static void printRow(Object[] row) {
		String head = Stream.of(row[0], row[1], row[2]).map(String::valueOf).filter(s -> !s.isEmpty())
				.collect(Collectors.joining(" "));
		if (row[3] instanceof String[][] table)
			for (String[] r : table)
				System.out.println(head + " | " + String.join(" | ", r));
		else if (row[3] instanceof String[] values)
			System.out.println(head + " | " + String.join(" | ", values));
		else
			System.out.println(head + " | " + row[3]);
	}
}
