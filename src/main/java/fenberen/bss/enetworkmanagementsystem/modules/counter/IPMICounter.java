/*
 * Reads one IPMI sensor value for a monitoring probe, and builds an XML tree of a device's sensors
 * for the user to pick from. getXmlStringForTreeView reads the connection settings from the core
 * reference's managed-object parameters. It then calls updateCounters to refill the shared
 * ipmiCounters map, grouped by sensor type, and renders that map as nested nodes. probeStatistics
 * takes its connection settings and a dotted counterType from the params map and uses the last
 * segment as the sensor id. It reserves the SDR repository, reads the record and the reading,
 * closes the session and returns the value as text.
 */
package fenberen.bss.enetworkmanagementsystem.modules.counter;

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
import com.brireria.eNetworkManagementSystem.probing.counter.CounterProbingModule;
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

/**
 * IPMI counter.
 */
public class IPMICounter implements CounterProbingModule, SelfDescribing,
        CoreReferenceRequired {

    /**
     * Counter name.
     */
    private static final String COUNTER_NAME = "IPMI Counter";

    /**
     * Logger.
     */
    private static final Logger logger = Logger.getLogger(IPMICounter.class);

    /**
     * The name of the measurement method.
     */
    public static final String METHOD_NAME = "readCountersTree";

    /**
     * Idle time.
     */
    private static final int IDLE_TIME = 400;

    /**
     * Generator of random numbers.
     */
    private Random random = new Random(System.currentTimeMillis());

    /**
     * Reference to core. Core reference is used here to get managed object
     * properties saved in configurator far from here.
     */
    private ICoreModule coreReference = null;

    /**
     * Hold in memory the cached tree structure for IPMI counters.
     */
    private Map<String, List<SensorRecord>> ipmiCounters;

	/**
	 * Returns the counter name.
	 *
	 * @return counter name
	 */
    public static String getName() {
        return COUNTER_NAME;
    }

	/**
	 * {@inheritDoc}
	 */
    @Override
    public Map<String, Object> getParams(Long managedObjectId, Map<String, Object> queryContext) {

		Map<String, Object> paramMap = new LinkedHashMap<String, Object>();

		// The single CounterKey entry is a five-element list whose order matters to its reader;
		// the fourth element is null. The content ignores managedObjectId and queryContext.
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
	 * {@inheritDoc}
	 */
    public CredentialType getCredentialType() {
        // No credential type is declared here because probeStatistics reads user, password and
        // bmcKey directly from its params map.
        return CredentialType.NO_CREDENTIAL;
    }

	/**
	 * {@inheritDoc}
	 */
    @Override
    public String[] probeStatisticsGroup(DeviceDTO device,
            Long managedObjectId, Map<String, Object> params, Integer timeout)
            throws Throwable {
        throw new RuntimeException("not implemented");
    }

	/**
	 * {@inheritDoc}
	 */
    @Override
    public String probeStatistics(DeviceDTO device, Long managedObjectId,
            Map<String, Object> params, Integer timeout) throws Throwable {

        // A non-null handle marks an open session; the outer catch uses it to decide whether to
        // close the session and wrap the failure as a TimeoutException.
        ConnectionHandle handle = null;
        String value = null;

        try {
            logger.info("Initializing IPMI counter");

            // Each value is cast to String, so a non-String value fails with ClassCastException. A
            // missing counterType makes the split below fail with a NullPointerException. Both
            // happen before any session exists.
            String host = (String) params.get("host");
            String user = (String) params.get("user");
            String pass = (String) params.get("password");
            String bmcKey = (String) params.get("bmcKey");
            String privilege = (String) params.get("privilegeLevel");
            String counter = (String) params.get("counterType");

            // Example: counterType "Temperature.\"12\"" splits into "Temperature" and "\"12\"";
            // the quotes are stripped from the last part, giving sensor id 12. A value without
            // dots is parsed whole, and a non-numeric last part throws NumberFormatException.
            String[] sensorNameParts = counter.split("\\.");
            int sensorId = Integer.parseInt(sensorNameParts[sensorNameParts.length - 1].replace("\"", ""));
            logger.info("IPMI counter started");

			// From here on handle is set, so any exception goes through the close-and-wrap branch
			// of the outer catch.
			handle = IpmiClient.getInstance().startSession(InetAddress.getByName(host),
					user, pass, bmcKey, privilege);

            // -1 means no retry has happened yet. After a failed attempt this holds the
            // reservation that failed. If re-reserving returns that same id, the loop condition
            // ends the loop with readingData still null, and the check after the loop throws.
            int lastReservationId = -1;
            // The reservation id is handed to getSensorData, which reads the sensor's repository
            // record under it.
            int reservationId = ((ReserveSdrRepositoryResponseData) IpmiClient.getInstance().getConnector().sendMessage(handle, new ReserveSdrRepository(
                    IpmiVersion.V20, handle.getCipherSuite(), AuthenticationType.RMCPPlus)))
                    .getReservationId();
            SensorRecord rec = null;
            GetSensorReadingResponseData readingData = null;

            // Retry once with a fresh reservation if the current one was cancelled
            while (lastReservationId != reservationId && readingData == null) {
                try {
                    SensorData data = new SensorData();
					IpmiClient.getInstance().getSensorData(data, handle, reservationId, sensorId);

                    rec = data.getSensorRecord();
                    // Only a FullSensorRecord supplies a sensor number. Any other record kind
                    // keeps -1 and throws the plain Exception below. That exception is not an
                    // IPMIException, so it skips the retry and reaches the outer catch.
                    int readingId = -1;
                    if (rec instanceof FullSensorRecord) {
                        readingId = TypeConverter.byteToInt(((FullSensorRecord) rec).getSensorNumber());
                    }

                    if (readingId < 0) {
                        throw new Exception("Invalid sensor");
                    }

					// The reading is requested by sensor number (readingId), not by the record id
					// parsed from counterType.
					readingData = (GetSensorReadingResponseData) IpmiClient.getInstance().getConnector().sendMessage(
                            handle,
                            new GetSensorReading(IpmiVersion.V20, handle
                                    .getCipherSuite(),
                                    AuthenticationType.RMCPPlus, readingId));
                } catch (IPMIException e) {
                    // Only an IPMIException triggers the retry, and only once. A second
                    // IPMIException goes to the outer catch and becomes a TimeoutException.
                    if (lastReservationId != -1) {
                        throw e;
                    }

                    // Saving the failed reservation both spends the single retry and lets the loop
                    // condition stop if the device hands back the same id.
                    lastReservationId = reservationId;
                    // The remainder of nextLong() by IDLE_TIME / 2 lies in -199..199, so the pause is
                    // 1..399 ms. The random spread staggers repeated reservation attempts.
                    long sleepTime = (random.nextLong() % (IDLE_TIME / 2)) + IDLE_TIME / 2;
                    Thread.sleep(sleepTime);
                    // The fresh reservation replaces the failed one, and the loop then tries the
                    // record and reading again under it.
                    reservationId = ((ReserveSdrRepositoryResponseData) IpmiClient
                            .getInstance()
                            .getConnector()
                            .sendMessage(
                                    handle,
                                    new ReserveSdrRepository(IpmiVersion.V20,
                                            handle.getCipherSuite(),
                                            AuthenticationType.RMCPPlus)))
                            .getReservationId();
                }
            }

			// The session is closed before the result is checked, so the throw below still leaves
			// no open session and is rethrown unchanged.
			IpmiClient.getInstance().closeSession(handle);
			// Clearing handle stops the outer catch from closing this session a second time.
			handle = null;

            if (rec == null || readingData == null) {
                throw new VxGeneralException("Failed to acqure data from device");
            }

            // For a full record the reading is interpreted with that record and joined to "" to
            // make a String. For any other record kind, value stays null and null is returned.
            if (rec instanceof FullSensorRecord) {
                value = readingData.getSensorReading((FullSensorRecord) rec) + "";
            } else if (rec instanceof CompactSensorRecord) {
                value = readingData.getSensorState().toString();
            }

            logger.info("IPMI sensor finished");
        } catch (Exception ex) {
            // With a session still open, the session is closed and the original failure is wrapped
            // with the timeout in the message, e.g. timeout 5000 gives "IPMI does not respond in
            // 5000ms.". This happens whatever the real cause was. If closing fails, that error is
            // wrapped instead, and the original is only logged here.
            logger.error(ex.getMessage(), ex);
            if (handle != null) {
                try {
					IpmiClient.getInstance().closeSession(handle);
                } catch (Exception e) {
                    throw new TimeoutException(e.getMessage(), e);
                }
                throw new TimeoutException("IPMI does not respond in "
                        + timeout + "ms.", ex);
            }
            // Failures before a session exists, such as a bad host or a parse error, or after it is
            // closed, are rethrown unchanged.
            throw ex;
        }

        return value;
    }

	/**
	 * {@inheritDoc}
	 */
    @Override
    public ProbingObjectDefinitionDTO getDefinition(String lang, Long managedObjectId,
            String address, boolean populateParameters) {
        // Name and type are both the constant "IPMI Counter", and the credential type is
        // NO_CREDENTIAL.
        ProbingObjectDefinitionDTO result = new ProbingObjectDefinitionDTO();
        result.setCredentialType(getCredentialType());
        result.setName(getName());
        result.setType(getName());

        if (populateParameters) {
            Collection<ProbingObjectParameterDefinitionDTO> params = new ArrayList<ProbingObjectParameterDefinitionDTO>();

            // The one parameter described is counterType, shown through a TreeSelector with a
            // panel renderer; probeStatistics later splits its value on dots.
            ProbingObjectParameterDefinitionDTO param = new ProbingObjectParameterDefinitionDTO("counterType", "TreeSelector", "", true);
            param.additionalProperties = new ArrayList<ProbingObjectParameterAdditionalPropertyDTO>();
            param.additionalProperties.add(new ProbingObjectParameterAdditionalPropertyDTO("rendererType",
                    "panelRenderer"));
            param.additionalProperties.add(new ProbingObjectParameterAdditionalPropertyDTO("rendererCreationPolicy",
                    "once"));
            param.additionalProperties.add(new ProbingObjectParameterAdditionalPropertyDTO("scopeName",
                    "commonScope"));
            param.setRendererClass("ipmi.counter.specificParams.CounterSpecificParametersRenderer");
            params.add(param);

            result.setParameters(params);
        }

        return result;
    }

	/**
	 * {@inheritDoc}
	 */
    @Override
    public String validateParam(String paramName, Object paramValue) {
        // An empty result means the value passed. A non-empty result names the field whose value
        // is null or empty.
        String result = "";

        if (paramName.compareTo("host") == 0) {
            if (paramValue == null || paramValue.toString().length() == 0) {
                result = paramName;
            }
        } else if (paramName.compareTo("port") == 0) {
            if (paramValue == null || paramValue.toString().length() == 0) {
                result = paramName;
            }
        } else if (paramName.compareTo("counterType") == 0) {
            if (paramValue == null || paramValue.toString().length() == 0) {
                result = paramName;
            }
        } else {
            // Any other name yields its hash code as text, which is never empty. For example, "a"
            // gives "97". A null paramName throws at the first compareTo.
            result = String.valueOf(paramName.hashCode());
        }
        return result;
    }

	/**
	 * {@inheritDoc}
	 */
    @Override
	public String getXmlStringForTreeView(long managedObjectId) throws Exception {

		// Empty defaults stay in place when managedObjectId is 0 or less, or when a code is
		// absent; they are passed to updateCounters as they are.
		String host = "";
		String pass = "";
		String user = "";
		String privilege = "";
		String bmcKey = "";

		if(managedObjectId > 0) {
			Collection<ManagedObjectSpecificDataDTO> applicationProperties =
					getCoreReference().getManagedApplicationSpecificParameters(managedObjectId);

			// If the same code appears more than once, the later value overwrites the earlier one.
			// Codes other than these five are ignored.
			for(ManagedObjectSpecificDataDTO mosdDTO : applicationProperties) {
				if("host".equals(mosdDTO.getCode())) {
					host = mosdDTO.getValue();
				} else if("user".equals(mosdDTO.getCode())){
					user = mosdDTO.getValue();
				} else if("password".equals(mosdDTO.getCode())){
					pass = mosdDTO.getValue();
				} else if("bmcKey".equals(mosdDTO.getCode())){
					bmcKey = mosdDTO.getValue();
				} else if("privilegeLevel".equals(mosdDTO.getCode())){
					privilege = mosdDTO.getValue();
				}
			}
		}

		// updateCounters replaces ipmiCounters before it queries the device. If the query throws,
		// the field is left as an empty map and no XML is produced.
		updateCounters(host, user, pass, bmcKey, privilege);

        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"windows-1250\"?>");
        sb.append("<root><node name=\"");
        sb.append(COUNTER_NAME);
        sb.append("\" selectable=\"false\" selection=\"one\">");

        // Group order follows HashMap iteration, so it is neither sorted nor guaranteed to be the
        // same across calls.
        for (Map.Entry<String, List<SensorRecord>> entry : ipmiCounters.entrySet()) {
            sb.append("<node name=\"");
            sb.append(entry.getKey());
            sb.append("\" selectable=\"false\">");
            for (SensorRecord record : entry.getValue()) {
                sb.append("<node name=\"");
				// Every record in the map is a FullSensorRecord, since updateCounters stores no
				// other kind, so the id is the record's own id. A null name would be appended by
				// StringBuilder as the text "null".
				sb.append(escapeXml(getRecordName(record)));
				sb.append("\" id=\"");
				sb.append(getRecordId(record));
                sb.append("\" selectable=\"true\"><node_param name=\"Description\" value=\"");
				sb.append(escapeXml(getRecordName(record)));
                sb.append("\"></node_param></node>");
            }
            sb.append("</node>");
        }

        sb.append("</node></root>");

        logger.debug("Generated XML");
        // The whole tree is written at debug level, so its size grows with the device's sensor
        // count.
        logger.debug(sb.toString());

        return sb.toString();
    }

	/**
	 * Reloads the sensor records from the device, grouped by sensor type.
	 *
	 * @param host host address
	 * @param username user name
	 * @param password user password
	 * @param bmcKey BMC key
	 * @param privilegeLevel privilege level
	 * @throws Exception when the device cannot be queried
	 */
	private void updateCounters(String host, String username, String password, String bmcKey,
			String privilegeLevel) throws Exception {
		// A new map is created on each call and shared through the field with
		// getXmlStringForTreeView. Concurrent tree requests on one instance can replace each
		// other's map.
		ipmiCounters = new HashMap<String, List<SensorRecord>>();

		List<SensorData> data = IpmiClient.getInstance().getSensorData(
				InetAddress.getByName(host), username, password, bmcKey, privilegeLevel);

		for(SensorData record : data) {
			SensorRecord rec = record.getSensorRecord();

			// Only full sensor records are kept; compact and other records are dropped from the
			// tree.
			if (rec instanceof FullSensorRecord) {
				FullSensorRecord fsr = (FullSensorRecord) rec;

				// Records are grouped by the text of their sensor type. For example, two
				// temperature records land in one list, in the order getSensorData returned them.
				if (!ipmiCounters.containsKey(fsr.getSensorType().toString())) {
					ipmiCounters.put(fsr.getSensorType().toString(), new ArrayList<SensorRecord>());
				}

				ipmiCounters.get(fsr.getSensorType().toString()).add(fsr);
			}
		}
	}

	/**
	 * Escapes characters that are not allowed in XML attribute values.
	 *
	 * @param text text to escape
	 * @return escaped text
	 */
	private String escapeXml(String text) {
		// Null passes through unchanged.
		if (text == null) {
			return null;
		}
		// "&" is replaced first so the entities added by later replacements are not escaped again.
		// For example, "a<b&c" becomes "a&lt;b&amp;c".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Utility method for get record name.
	 *
	 * @param record sensor reading record
	 * @return name of record
	 */
	private String getRecordName(SensorRecord record) {
		// Record kinds other than full and compact give an empty name.
		String result = "";

		if (record instanceof FullSensorRecord) {
			result = ((FullSensorRecord) record).getName();
		} else if (record instanceof CompactSensorRecord) {
			result = ((CompactSensorRecord) record).getName();
		}

		return result;
	}

	/**
	 * Utility method for get record id.
	 *
	 * @param record sensor reading record
	 * @return id of record or -1 when something is wrong
	 */
	private int getRecordId(SensorRecord record) {
		// Record kinds other than full and compact give -1.
		int result = -1;

		if (record instanceof FullSensorRecord) {
			result = ((FullSensorRecord) record).getId();
		} else if (record instanceof CompactSensorRecord) {
			result = ((CompactSensorRecord) record).getId();
		}

		return result;
	}

	/**
	 * {@inheritDoc}
	 */
    @Override
    public void setCoreReference(ICoreModule coreReference) {
        // Starts as null. It must be set before getXmlStringForTreeView is called with a positive
        // id, because that path calls getManagedApplicationSpecificParameters on it.
        this.coreReference = coreReference;
    }

	/**
	 * {@inheritDoc}
	 */
    @Override
    public ICoreModule getCoreReference() {
        return coreReference;
    }
}
