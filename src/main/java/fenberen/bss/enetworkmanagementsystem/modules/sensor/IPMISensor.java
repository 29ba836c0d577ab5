/*
 * Measures how long one IPMI sensor reading takes on a device, and builds an XML tree of that
 * device's sensors for selecting one. Both paths read host, user, password, BMC key and privilege
 * level from the managed object's application-specific parameters through the core reference, so
 * setCoreReference must run before probe or getXmlStringForTreeView. probe opens a session,
 * reserves the SDR repository, fetches the chosen sensor's record and reading, and returns the
 * elapsed milliseconds. getXmlStringForTreeView first rebuilds the shared ipmiSensors map through
 * updateSensors, then renders the records grouped by sensor type.
 */
package fenberen.bss.enetworkmanagementsystem.modules.sensor;

import com.brireria.eNetworkManagementSystem.core.dto.DeviceDTO;
import com.brireria.eNetworkManagementSystem.core.dto.ManagedObjectSpecificDataDTO;
import com.brireria.eNetworkManagementSystem.core.dto.ProbingObjectDefinitionDTO;
import com.brireria.eNetworkManagementSystem.core.dto.ProbingObjectParameterAdditionalPropertyDTO;
import com.brireria.eNetworkManagementSystem.core.dto.ProbingObjectParameterDefinitionDTO;
import com.brireria.eNetworkManagementSystem.core.exception.TimeoutException;
import com.brireria.eNetworkManagementSystem.core.exception.VxGeneralException;
import com.brireria.eNetworkManagementSystem.enums.CredentialType;
import com.brireria.eNetworkManagementSystem.module.CoreReferenceRequired;
import com.brireria.eNetworkManagementSystem.module.ICoreModule;
import com.brireria.eNetworkManagementSystem.probing.SelfDescribing;
import com.brireria.eNetworkManagementSystem.probing.sensor.SensorProbingModule;
import com.brireria.vxipmi.api.async.ConnectionHandle;
import com.brireria.vxipmi.coding.commands.IpmiVersion;
import com.brireria.vxipmi.coding.commands.sdr.GetSensorReading;
import com.brireria.vxipmi.coding.commands.sdr.GetSensorReadingResponseData;
import com.brireria.vxipmi.coding.commands.sdr.ReserveSdrRepository;
import com.brireria.vxipmi.coding.commands.sdr.ReserveSdrRepositoryResponseData;
import com.brireria.vxipmi.coding.commands.sdr.record.CompactSensorRecord;
import com.brireria.vxipmi.coding.commands.sdr.record.FullSensorRecord;
import com.brireria.vxipmi.coding.commands.sdr.record.SensorRecord;
import com.brireria.vxipmi.coding.payload.lan.IPMIException;
import com.brireria.vxipmi.coding.protocol.AuthenticationType;
import com.brireria.vxipmi.common.TypeConverter;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.log4j.Logger;

import fenberen.bss.enetworkmanagementsystem.modules.IpmiClient;
import fenberen.bss.enetworkmanagementsystem.modules.SensorData;

public class IPMISensor implements SensorProbingModule, CoreReferenceRequired,
		SelfDescribing {
	private static final String SENSOR_NAME = "IPMI Sensor";
	private static Logger logger = Logger.getLogger(IPMISensor.class);
	/**
	 * Maps each sensor type's string form to its full or compact records; null until the first
	 * tree build, then replaced wholly on each build.
	 */
	private Map<String, List<SensorRecord>> ipmiSensors;
	public final static String METHOD_NAME = "readSensorsTree";
	/**
	 * Base in milliseconds for the randomized back-off before a reservation is renewed.
	 */
	private static final int IDLE_TIME = 400;
	/**
	 * Seeded with the current time; used only for the back-off jitter.
	 */
	private Random random = new Random(System.currentTimeMillis());

	/**
	 * Used as the definition's name and type and as the label of the XML root node.
	 */
	public static String getName() {
		return SENSOR_NAME;
	}

	@Override
	public CredentialType getCredentialType() {
		// No credential is requested because login data is read from the managed object's
		// parameters.
		return CredentialType.NO_CREDENTIAL;
	}

	/**
	 * Stays null until setCoreReference is called.
	 */
	private ICoreModule coreReference = null;

	public void setCoreReference(ICoreModule coreReference) {
		this.coreReference = coreReference;
	}

	public ICoreModule getCoreReference() {
		return coreReference;
	}

	/**
	 * The result is the wall time in milliseconds from just before the session opens until after
	 * it closes on success, with a floor of 1. Any failure is rethrown as VxGeneralException, or
	 * as TimeoutException if closing the session during cleanup fails.
	 */
	@Override
	public Float probe(DeviceDTO device, Long parentMoId,
			Map<String, Object> params, Integer timeout,
			boolean discoveryLauncher, boolean acquireSingleSample)
			throws TimeoutException {

		long start = 0;
		long timeElapsed = 0;
		boolean timeoutException = false;
		ConnectionHandle handle = null;

		try {
			logger.info("Initializing IPMI sensor");

			String host = null;
			String user = null;
			String pass = null;
			String bmcKey = null;
			String privilege = null;

			// A missing sensorType makes the split below throw, and that failure is wrapped by the
			// outer catch.
			String sensor = (String) params.get("sensorType");

			Collection<ManagedObjectSpecificDataDTO> applicationProperties = getCoreReference()
					.getManagedApplicationSpecificParameters(parentMoId);

			// Codes not found leave their value null; if a code repeats, the last entry wins.
			for (ManagedObjectSpecificDataDTO mosdDTO : applicationProperties) {
				if ("host".equals(mosdDTO.getCode()))
					host = mosdDTO.getValue();
				else if ("user".equals(mosdDTO.getCode()))
					user = mosdDTO.getValue();
				else if ("password".equals(mosdDTO.getCode()))
					pass = mosdDTO.getValue();
				else if ("bmcKey".equals(mosdDTO.getCode()))
					bmcKey = mosdDTO.getValue();
				else if ("privilegeLevel".equals(mosdDTO.getCode()))
					privilege = mosdDTO.getValue();
			}

			// The sensor ID is the last dot-separated segment with quotes removed, so
			// "Temperature.\"12\"" gives 12; a non-numeric segment throws NumberFormatException.
			String[] sensorNameParts = sensor.split("\\.");
			int sensorId = Integer.parseInt(sensorNameParts[sensorNameParts.length-1].replace("\"", ""));
			
			logger.info("IPMI sensor started");
			// Timing starts before the session is opened, so session setup is counted in the
			// result.
			start = System.currentTimeMillis();

			handle = IpmiClient.getInstance().startSession(
					InetAddress.getByName(host), user, pass, bmcKey, privilege);

			// -1 means no reservation has failed yet; the catch block uses it to allow exactly one
			// renewal.
			int lastReservationId = -1;
			// A reservation ID from ReserveSdrRepository is needed to fetch the sensor's SDR
			// record.
			int reservationId = ((ReserveSdrRepositoryResponseData) IpmiClient.getInstance().getConnector().sendMessage(handle, new ReserveSdrRepository(IpmiVersion.V20, handle.getCipherSuite(), AuthenticationType.RMCPPlus))).getReservationId();
	
			SensorRecord rec = null;
			GetSensorReadingResponseData readingData = null;
			// Retries only while no reading has arrived and the last IPMIException was not met
			// with the same reservation ID; a failure after a renewal is rethrown from the catch
			// block below.
			while (lastReservationId != reservationId && readingData == null) {
				try {
					SensorData data = new SensorData();
					IpmiClient.getInstance().getSensorData(data, handle,
							reservationId, sensorId);
					rec = data.getSensorRecord();
					
					// The reading is requested by the record's sensor number, not by the SDR ID
					// parsed above.
					int readingId = -1;
					if (rec instanceof FullSensorRecord)
						readingId = TypeConverter.byteToInt(((FullSensorRecord) rec).getSensorNumber());
					else if (rec instanceof CompactSensorRecord)
						readingId = TypeConverter.byteToInt(((CompactSensorRecord) rec).getSensorNumber());
					// Records that are neither full nor compact end here; a plain Exception is not
					// an IPMIException, so it skips the retry and goes to the outer catch.
					if(readingId < 0) throw new Exception("Invalid sensor");

					readingData = (GetSensorReadingResponseData) IpmiClient.getInstance().getConnector().sendMessage(
							handle,
							new GetSensorReading(IpmiVersion.V20, handle
									.getCipherSuite(),
									AuthenticationType.RMCPPlus, readingId));
				} catch (IPMIException e) {
					if (lastReservationId != -1) {
						// This means we have received a reservation
						// invalidated error more than once in a row
						// when probing sensor reading, so something
						// is definitely wrong
						throw e;
					}

					// Remembers the failed ID; if the renewal returns that same ID, the loop
					// condition ends the loop with no reading.
					lastReservationId = reservationId;
					// nextLong() % 200 lies between -199 and 199, so the sleep is 1 to 399 ms; for
					// example, -450 gives -50 + 200 = 150 ms.
					long sleepTime = (random.nextLong() % (IDLE_TIME / 2)) + IDLE_TIME / 2;
					Thread.sleep(sleepTime);
					// Renews the reservation on the same handle before the loop tries again.
					reservationId = ((ReserveSdrRepositoryResponseData) IpmiClient.getInstance().getConnector().sendMessage(handle, new ReserveSdrRepository(IpmiVersion.V20, handle.getCipherSuite(), AuthenticationType.RMCPPlus))).getReservationId();
				}
			}
			
			logger.info("Plain sensor reading: " + readingData.getPlainSensorReading());
			// On success only the session is closed; the error path below also closes the
			// connection.
			IpmiClient.getInstance().closeSession(handle);
			
			if(rec == null) {
				throw new VxGeneralException("Failed to acqure data from device");
			}
			
			timeElapsed = System.currentTimeMillis() - start;
			
			logger.info("IPMI sensor finished");
		} catch (Exception ex) {
			// Cleanup runs only when a handle was obtained; if it throws, that TimeoutException
			// replaces the original exception.
			if (handle != null) {
				try {
					IpmiClient.getInstance().closeSession(handle);
					IpmiClient.getInstance().getConnector().closeConnection(
							handle);
				} catch (Exception e) {
					throw new TimeoutException(e.getMessage(), e);
				}
			}
			if (!timeoutException) {
				throw new VxGeneralException(ex.getMessage(), ex);
			} else {
				throw new TimeoutException("IPMI does not respond in "
						+ timeout + "ms.", ex);
			}
		}

		// A reading under one millisecond would give 0, so it is reported as 1.
		if (timeElapsed == 0)
			timeElapsed = 1;

		return (float) timeElapsed;
	}

	@Override
	public Map<String, Object> getParams(Long managedObjectId,
			Map<String, Object> queryContext) {
		// LinkedHashMap keeps insertion order, though only one entry is added.
		Map<String, Object> paramMap = new LinkedHashMap<String, Object>();

		// The five positional values are stored as given under the single "CounterKey" entry;
		// their order must be kept.
		ArrayList<Object> paramDescription = new ArrayList<Object>();
		paramDescription.add("TreeXML");
		paramDescription.add("sensorType");
		paramDescription.add("typSensora");
		paramDescription.add(null);
		paramDescription.add("0");

		paramMap.put("CounterKey", paramDescription);
		return paramMap;
	}

	/**
	 * The name and type are always SENSOR_NAME; parameters are added only when populateParameters
	 * is true.
	 */
	@Override
	public ProbingObjectDefinitionDTO getDefinition(String lang,
			Long managedObjectId, String address, boolean populateParameters) {
		ProbingObjectDefinitionDTO result = new ProbingObjectDefinitionDTO();
		result.setCredentialType(getCredentialType());
		result.setName(getName());
		result.setType(getName());

		if (populateParameters == true) {
			Collection<ProbingObjectParameterDefinitionDTO> params = new ArrayList<ProbingObjectParameterDefinitionDTO>();

			// The single parameter is the "sensorType" tree selector that probe later reads from
			// params.
			ProbingObjectParameterDefinitionDTO param = new ProbingObjectParameterDefinitionDTO("sensorType",
					"TreeSelector", "", true);
			param.additionalProperties = new ArrayList<ProbingObjectParameterAdditionalPropertyDTO>();
			param.additionalProperties
					.add(new ProbingObjectParameterAdditionalPropertyDTO(
							"rendererType", "panelRenderer"));
			param.additionalProperties
					.add(new ProbingObjectParameterAdditionalPropertyDTO(
							"rendererCreationPolicy", "once"));
			param.additionalProperties
					.add(new ProbingObjectParameterAdditionalPropertyDTO(
							"scopeName", "commonScope"));
			param.setRendererClass("ipmi.counter.specificParams.SensorSpecificParametersRenderer");
			params.add(param);

			result.setParameters(params);
		}

		return result;
	}

	/**
	 * Returns "" when the value is valid and the parameter name when host, port or sensorType is
	 * null or empty. Unknown names return their hash code as text, never "", so "x" yields "120".
	 */
	@Override
	public String validateParam(String paramName, Object paramValue) {
		String result = "";

		if (paramName.compareTo("host") == 0) {
			if (paramValue == null || paramValue.toString().length() == 0) {
				result = paramName;
			}
		} else if (paramName.compareTo("port") == 0) {
			if (paramValue == null || paramValue.toString().length() == 0) {
				result = paramName;
			}
		} else if (paramName.compareTo("sensorType") == 0) {
			if (paramValue == null || paramValue.toString().length() == 0) {
				result = paramName;
			}
		} else {
			result = String.valueOf(paramName.hashCode());
		}

		return result;
	}

	/**
	 * Without a positive ID all settings stay empty, and InetAddress.getByName("") resolves to the
	 * loopback address.
	 */
	public String getXmlStringForTreeView(long managedObjectId)
			throws Exception {
		String host = "";
		String pass = "";
		String user = "";
		String privilege = "";
		String bmcKey = "";
		if (managedObjectId > 0) {
			Collection<ManagedObjectSpecificDataDTO> applicationProperties = getCoreReference()
					.getManagedApplicationSpecificParameters(managedObjectId);

			for (ManagedObjectSpecificDataDTO mosdDTO : applicationProperties) {
				if ("host".equals(mosdDTO.getCode()))
					host = mosdDTO.getValue();
				else if ("user".equals(mosdDTO.getCode()))
					user = mosdDTO.getValue();
				else if ("password".equals(mosdDTO.getCode()))
					pass = mosdDTO.getValue();
				else if ("bmcKey".equals(mosdDTO.getCode()))
					bmcKey = mosdDTO.getValue();
				else if ("privilegeLevel".equals(mosdDTO.getCode()))
					privilege = mosdDTO.getValue();
			}
		}

		// Must run before the loop below, which reads the map this call replaces.
		updateSensors(host, user, pass, bmcKey, privilege);

		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"windows-1250\"?>");
		sb.append("<root><node name=\"").append(getName())
				.append("\" selectable=\"false\" selection=\"one\">");

		// Type groups appear in HashMap iteration order, which is unspecified.
		for (Map.Entry<String, List<SensorRecord>> entry : ipmiSensors.entrySet()) {
			sb.append("<node name=\"").append(escapeXml(entry.getKey()))
					.append("\" selectable=\"false\">");

			// Each record becomes a selectable leaf carrying its record ID and a Description
			// parameter holding its name.
			for (SensorRecord record : entry.getValue()) {
				sb.append("<node name=\"").append(escapeXml(getRecordName(record)))
						.append("\" id=\"").append(getRecordId(record))
						.append("\" selectable=\"true\">");
				sb.append("<node_param name=\"Description\" value=\"");
				sb.append(escapeXml(getRecordName(record)));
				sb.append("\"></node_param></node>");
			}

			sb.append("</node>");
		}

		sb.append("</node></root>");

		logger.debug("Generated XML");
		logger.debug(sb.toString());
		return sb.toString();
	}

	// Escapes text placed inside an XML attribute value
	private static String escapeXml(String text) {
		// A null name stays null, and StringBuilder then appends the text "null".
		if (text == null) {
			return null;
		}
		// "&" is replaced first so the entities added after it are not escaped twice; "a<b"
		// becomes "a&lt;b".
		return text.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	/**
	 * Opens its own IPMI query through IpmiClient with the given settings, separate from probe's
	 * session.
	 */
	private void updateSensors(String host, String username, String password,
			String bmcKey, String privilegeLevel) throws Exception {
		// The map is replaced before fetching, so a failed fetch leaves it empty instead of stale.
		ipmiSensors = new HashMap<String, List<SensorRecord>>();
		List<SensorData> data = IpmiClient.getInstance().getSensorData(
				InetAddress.getByName(host), username, password, bmcKey,
				privilegeLevel);

		// Records other than full or compact sensor records are skipped, so every stored list
		// holds only those two kinds.
		for (SensorData record : data) {
			SensorRecord rec = record.getSensorRecord();

			if (rec instanceof FullSensorRecord) {
				FullSensorRecord fsr = (FullSensorRecord) rec;

				// The key is the sensor type's toString, so records whose types print alike share
				// one group.
				if (!ipmiSensors.containsKey(fsr.getSensorType().toString())) {
					ipmiSensors.put(fsr.getSensorType().toString(),
							new ArrayList<SensorRecord>());
				}

				ipmiSensors.get(fsr.getSensorType().toString()).add(fsr);
			} else if (rec instanceof CompactSensorRecord) {
				CompactSensorRecord csr = (CompactSensorRecord) rec;

				if (!ipmiSensors.containsKey(csr.getSensorType().toString())) {
					ipmiSensors.put(csr.getSensorType().toString(),
							new ArrayList<SensorRecord>());
				}

				ipmiSensors.get(csr.getSensorType().toString()).add(csr);
			}
		}
	}

	/**
	 * Returns "" for record types other than full or compact.
	 */
	private String getRecordName(SensorRecord record) {
		String result = "";

		if (record instanceof FullSensorRecord) {
			result = ((FullSensorRecord) record).getName();
		} else if (record instanceof CompactSensorRecord) {
			result = ((CompactSensorRecord) record).getName();
		}

		return result;
	}

	/**
	 * Returns -1 for record types other than full or compact; updateSensors never stores such
	 * records.
	 */
	private int getRecordId(SensorRecord record) {
		int result = -1;

		if (record instanceof FullSensorRecord) {
			result = ((FullSensorRecord) record).getId();
		} else if (record instanceof CompactSensorRecord) {
			result = ((CompactSensorRecord) record).getId();
		}

		return result;
	}

}
