/*
 * Reads an IPMI System Event Log from a remote controller and turns its new records into events
 * added to the inherited event buffer. probe gets a SensorService and event buffer from the
 * params, opens an IPMI session, and requests the log's info. Only when the log's last addition
 * time is newer than the stored timestamp does it fetch every record and hand each to
 * processEvent, which skips records that are not newer than that timestamp. After the session
 * closes, a changed addition time is written to an in-memory per-sensor map and to the sensor's
 * stored data through coreReference, so setCoreReference must be called before such a save.
 * Single-sample probes skip all timestamp and record work and only time the session and the info
 * request.
 */
package fenberen.bss.enetworkmanagementsystem.modules.sensor;

import com.brireria.eNetworkManagementSystem.core.dto.DeviceDTO;
import com.brireria.eNetworkManagementSystem.core.dto.GroupDTO;
import com.brireria.eNetworkManagementSystem.core.dto.ProbingObjectDefinitionDTO;
import com.brireria.eNetworkManagementSystem.core.dto.ProbingObjectParameterAdditionalPropertyDTO;
import com.brireria.eNetworkManagementSystem.core.dto.ProbingObjectParameterDefinitionDTO;
import com.brireria.eNetworkManagementSystem.core.dto.SensorDTO;
import com.brireria.eNetworkManagementSystem.core.dto.SensorSpecificDataDTO;
import com.brireria.eNetworkManagementSystem.core.exception.ConnectionException;
import com.brireria.eNetworkManagementSystem.core.exception.ParameterMismatchException;
import com.brireria.eNetworkManagementSystem.core.exception.TimeoutException;
import com.brireria.eNetworkManagementSystem.core.exception.VxGeneralException;
import com.brireria.eNetworkManagementSystem.core.sensor.EventProducer;
import com.brireria.eNetworkManagementSystem.core.service.SensorService;
import com.brireria.eNetworkManagementSystem.core.utils.EventBufferWrapper;
import com.brireria.eNetworkManagementSystem.core.utils.RemoteServiceManager;
import com.brireria.eNetworkManagementSystem.enums.CredentialType;
import com.brireria.eNetworkManagementSystem.module.CoreReferenceRequired;
import com.brireria.eNetworkManagementSystem.module.ICoreModule;
import com.brireria.eNetworkManagementSystem.probing.SelfDescribing;
import com.brireria.eNetworkManagementSystem.probing.sensor.SensorProbingModule;
import com.brireria.eNetworkManagementSystem.utils.Constants;
import com.brireria.vxipmi.api.async.ConnectionHandle;
import com.brireria.vxipmi.api.sync.IpmiConnector;
import com.brireria.vxipmi.coding.commands.IpmiVersion;
import com.brireria.vxipmi.coding.commands.sel.EventDirection;
import com.brireria.vxipmi.coding.commands.sel.GetSelInfo;
import com.brireria.vxipmi.coding.commands.sel.GetSelInfoResponseData;
import com.brireria.vxipmi.coding.commands.sel.SelRecord;
import com.brireria.vxipmi.coding.protocol.AuthenticationType;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.mail.MessagingException;

import org.apache.log4j.Logger;

import fenberen.bss.enetworkmanagementsystem.modules.IpmiClient;
import fenberen.bss.enetworkmanagementsystem.modules.SensorData;

public class SystemEventLogCollector extends EventProducer	implements SensorProbingModule, CoreReferenceRequired, SelfDescribing {
	/**
	 * Serves as the name of a definition parameter and as the name of the sensor-specific data
	 * entry that holds the stored timestamp.
	 */
	private static final String LAST_TIMESTAMP = "lastTimestamp";

	private static final String SENSOR_NAME = "IPMI System Event Log collector";

	private static Logger logger = Logger.getLogger(SystemEventLogCollector.class);

	private ICoreModule coreReference = null;

	/**
	 * Returns the name of this sensor module
	 * 
	 * @return sensor name
	 */
	public static String getName() {
		return SENSOR_NAME;
	}

	/**
	 * Per-sensor timestamps written by saveTimestamp. getTimestamp prefers them while they are
	 * ahead of the stored value and resets them to -1 once the stored value has caught up.
	 */
	private Map<Long, Long> timestamps = new HashMap<Long, Long>();

	@Override
	public Map<String, Object> getParams(Long managedObjectId,
			Map<String, Object> queryContext) {
		return null;
	}

	@Override
	public String validateParam(String paramName, Object paramValue) {
		// An empty result means the value is accepted; a null or empty lastTimestamp returns the
		// parameter name, and every other parameter name passes.
		String result = "";

		if(paramName.compareTo(LAST_TIMESTAMP) == 0){
			if(paramValue == null || paramValue.toString().length() == 0){
				result = paramName;
			}
		}

		return result;
	}

	@Override
	public CredentialType getCredentialType() {
		return CredentialType.NO_CREDENTIAL;
	}

	@Override
	public ProbingObjectDefinitionDTO getDefinition(String lang,
			Long managedObjectId, String address, boolean populateParameters) {

		ProbingObjectDefinitionDTO result = new ProbingObjectDefinitionDTO();

		result.setCredentialType(getCredentialType());
		result.setName(getName());
		result.setType(getName());

		// The two severity option lists are in opposite order. The getters map by index, so a
		// label gets the same level in both: Warning is index 0 here and index 3 for
		// errorSeverity, and both map to 4.
		if (populateParameters) {
			Collection<ProbingObjectParameterDefinitionDTO> params=new ArrayList<ProbingObjectParameterDefinitionDTO>();
			ProbingObjectParameterDefinitionDTO param = createLastTimestamp();
			params.add(param);

			ProbingObjectParameterDefinitionDTO warnSeverity = 
			new ProbingObjectParameterDefinitionDTO("warningSeverity", "Collection", "Warning;Error;Critical;Emergency", true);

			params.add(warnSeverity);

			ProbingObjectParameterDefinitionDTO severity = 
			new ProbingObjectParameterDefinitionDTO("errorSeverity", "Collection", "Emergency;Critical;Error;Warning", true);

			params.add(severity);

			result.setParameters(params);
		}

		return result;
	}

	private ProbingObjectParameterDefinitionDTO createLastTimestamp() {
		ProbingObjectParameterDefinitionDTO param = new ProbingObjectParameterDefinitionDTO(
				SystemEventLogCollector.LAST_TIMESTAMP, "String", "", true);
		// The default "0" lets a new sensor treat any record with a positive time as new; VISIBLE
		// false marks the entry as hidden.
		param.setDefaultValue("0");
		param.setRequired(true);
		ArrayList<ProbingObjectParameterAdditionalPropertyDTO> additional = new ArrayList<ProbingObjectParameterAdditionalPropertyDTO>();
		ProbingObjectParameterAdditionalPropertyDTO addProp = new ProbingObjectParameterAdditionalPropertyDTO();
		addProp.setName("VISIBLE");
		addProp.setValue(false);
		additional.add(addProp);
		param.additionalProperties = additional;
		return param;
	}

	/**
	 * Sets reference to ICoreModule.
	 * @param coreReference
	 */
	public void setCoreReference(ICoreModule coreReference) {
		this.coreReference = coreReference;
	} 

	/**
	 * @return Reference to ICoreModule
	 */
	public ICoreModule getCoreReference() {
		return coreReference;
	}

	/**
	 * Probes System Event Log and returns time elapsed in ms
	 * 
	 * @param device - parent device DTO
	 * @param managedObjectId - managed object ID
	 * @param params - probing object AP
	 * @param timeout - timeout
	 */
	@SuppressWarnings("unused")
	@Override
	public Float probe(DeviceDTO device, Long managedObjectId,
			Map<String, Object> params, Integer timeout, boolean discoveryLaunch, boolean acquireSingleSample) 
	throws TimeoutException, IOException, ParameterMismatchException,
	UnknownHostException, SecurityException, MessagingException, ConnectionException {


		// Gives null when no remoteServiceManager is present, which is allowed only for
		// single-sample probes.
		SensorService sensorService = prepareServices(params, acquireSingleSample);

		String host = (String) params.get("host");
		String user = (String) params.get("user");
		String pass = (String) params.get("password");
		String bmcKey = (String) params.get("bmcKey");
		String privilege = (String) params.get("privilegeLevel");

		if(!params.containsKey("sensor"))
			throw new ParameterMismatchException("No parameter \"sensor\"");

		Long sensorId = ((SensorDTO)params.get("sensor")).getSensorId();

		// Stays 0 for single-sample probes, which never read or save timestamps.
		long lastAlarm = 0;

		if(!acquireSingleSample) {
			lastAlarm = getTimestamp(sensorService, sensorId);
		}

		ConnectionHandle handle = null;
		long timeElapsed = 0;
		long start = 0;

		try{
			logger.info("SystemEventLogCollector sensor started");

			// Timing starts before the session opens, so the returned figure includes session
			// setup, the info request, any record fetch and the close.
			start = System.currentTimeMillis();
			handle = IpmiClient.getInstance().startSession(
					InetAddress.getByName(host), user, pass, bmcKey, privilege);

			IpmiConnector connector = IpmiClient.getInstance().getConnector();
			GetSelInfoResponseData selInfoResponseData = 
			(GetSelInfoResponseData) 
			connector.sendMessage(handle,new GetSelInfo(IpmiVersion.V20,
					handle.getCipherSuite(),AuthenticationType.RMCPPlus));

			if(!acquireSingleSample){
				// Fetching every record is skipped when nothing was added since the stored time,
				// for example lastAlarm 1000 and an addition time of 1000.
				if(selInfoResponseData.getAdditionTimestamp().getTime() > lastAlarm){
					List<SelRecord> selData = IpmiClient.getInstance().getSelRecords(handle);

					int warningSeverity = getWarningSeverity(params);	
					int errorSeverity = getErrorSeverity(params);

					// The timestamp is re-read for each record. Nothing is saved during the loop,
					// so each call returns the same value as lastAlarm unless the stored sensor
					// changes meanwhile.
					for(SelRecord record : selData){
						processEvent(
								record, host, device, managedObjectId, 
								getTimestamp(sensorService, sensorId), 
								errorSeverity, 
								warningSeverity);
					}
				}
			}

			IpmiClient.getInstance().closeSession(handle);
			timeElapsed = System.currentTimeMillis()-start;
			if(!acquireSingleSample){
				// Saves only a changed addition time, which avoids a write to the store on every
				// unchanged poll.
				if(lastAlarm != selInfoResponseData.getAdditionTimestamp().getTime()){
					saveTimestamp(sensorService,
							selInfoResponseData.getAdditionTimestamp().getTime(), sensorId);
				}
			}
			logger.info("SystemEventLogCollector sensor finished");
		}catch(Exception e){
			// If closing the session fails here, that failure is thrown instead of the one that
			// led to this block. Without a handle there is no session to close.
			try {
				if (handle != null) {
					IpmiClient.getInstance().closeSession(handle);
				}
			} catch (Exception e1) {
				throw new IOException(e1.getMessage(), e1);
			}
			// Any failure inside the try, including timeouts and service errors, reaches the
			// caller as an IOException carrying the original as its cause.
			throw new IOException(e.getMessage(), e);
		}
		return (float) timeElapsed;
	}

	private SensorService prepareServices(Map<String, Object> params, boolean acquireSingleSample) {
		// The buffer is taken from the first params that carry one; buffers in later params are
		// ignored once one is set.
		if(!isEventBufferSet()) {			
			EventBufferWrapper eventBuffer = (EventBufferWrapper) params.get("eventBufferWrapper");
			if(eventBuffer != null) {		
				setEventBuffer(eventBuffer);
			}
		}

		Object objServiceManager =  params.get("remoteServiceManager");

		SensorService sensorService = null;

		if(objServiceManager != null) {

			RemoteServiceManager serviceManager = (RemoteServiceManager) objServiceManager;
			sensorService = (SensorService) serviceManager.get(SensorService.class);
		}

		// Only timestamp handling needs the sensor service, so its absence is an error just when
		// samples are not single.
		if (acquireSingleSample == false && sensorService == null) {
			throw new VxGeneralException("Could not get Sensor Service");
		}

		return sensorService;
	}

	// Maps the selected collection index to an alarm severity level
	private int getErrorSeverity(Map<String, Object> params) {
		// Any value outside "0" to "3" leaves 6. The parameter must be present, because equals is
		// called on it directly.
		int errorSeverity = 6;
		String es = (String) params.get("errorSeverity");
		if(es.equals("3")){
			errorSeverity = 4;
		}else{
			if(es.equals("2")){
				errorSeverity = 3;
			}else{
				if(es.equals("1")){
					errorSeverity = 2;
				}else{
					if(es.equals("0")){
						errorSeverity = 0;
					}
				}
			}
		}
		return errorSeverity;
	}

	// Maps the selected collection index to an alarm severity level
	private int getWarningSeverity(Map<String, Object> params) {
		int warningSeverity = 6;
		String ws = (String) params.get("warningSeverity");
		if(ws.equals("0")){
			warningSeverity = 4;
		}else{
			if(ws.equals("1")){
				warningSeverity = 3;
			}else{
				if(ws.equals("2")){
					warningSeverity = 2;
				}else{
					if(ws.equals("3")){
						warningSeverity = 0;
					}
				}
			}
		}
		return warningSeverity;
	}

	/**
	 * Returns the larger of the stored and local timestamps. With stored 500 and local 800 it
	 * returns 800, keeping a save that the store does not show yet. With stored 800 and local 800
	 * it returns 800 and resets local to -1, so the store decides from then on. With no entry in
	 * either place it returns -1. If several entries share the name, the last one wins, and a
	 * non-numeric value throws NumberFormatException.
	 */
	private long getTimestamp(SensorService sensorService, Long sensorId){
		long dbTimestamp = -1;		
		SensorDTO sensor = sensorService.getSensorById(sensorId, true);
		Iterator<SensorSpecificDataDTO> dataIterator = sensor.getSensorSpecificData().iterator();
		while(dataIterator.hasNext()){
			SensorSpecificDataDTO data = dataIterator.next();
			if(data.getName().equals(LAST_TIMESTAMP)){
				dbTimestamp = Long.parseLong(data.getValue());
			}
		}

		long result = getLocalTimestamp(sensorId);

		if(dbTimestamp >= result){
			result = dbTimestamp;						
			setLocalTimestamp(-1, sensorId);
		}
		return result;
	}

	private void saveTimestamp(SensorService sensorService, long timestamp, Long sensorId){
		// The local copy is written first, so later reads see the new time even if the sensor
		// fetched next still holds the old value.
		setLocalTimestamp(timestamp,sensorId);
		SensorDTO sensor = sensorService.getSensorById(sensorId, true);
		Iterator<SensorSpecificDataDTO> dataIterator = sensor.getSensorSpecificData().iterator();
		while(dataIterator.hasNext()){
			SensorSpecificDataDTO data = dataIterator.next();
			if(data.getName().equals(LAST_TIMESTAMP)){
				data.setValue(timestamp + "");
			}
		}
		// Saves the whole sensor object with its updated entry; coreReference must already be set.
		coreReference.saveSensor(sensor);
	}

	private void processEvent(SelRecord event,String ip, DeviceDTO device,  long parentMOId, long timestamp, int errorSeverity, int warningSeverity){
		// The comparison is strict: with timestamp 1000, a record at 1000 is skipped and one at
		// 1001 is processed.
		if(event.getTimestamp().getTime() > timestamp){
			int status = SensorData.checkReadingStatus(event.getEvent());

			// The identifier gets "0." for an assertion or "1." for a deassertion, then the
			// reading status, so an assertion with status 2 ends in "7.0.2".
			StringBuilder sb = 
				new StringBuilder(".1.3.6.1.4.1.21340.1.2.1.3.2.7.");

			if(event.getEventDirection() == EventDirection.Assertion){
				sb.append("0.");
			}else{
				sb.append("1.");
			}
			sb.append(status);

			// Without a device the event has parent device 0 and no group.
			long parentDeviceId = 0L;
			if(device != null){
				parentDeviceId = device.getDeviceId();
			}
			GroupDTO group = null;
			if(device != null){
				group = device.getGroup();				
			}

			if(event.getEventDirection() == EventDirection.Assertion){
				// OK keeps 6, WARNING uses the configured warning level, ERROR uses the configured
				// error level, and any other status keeps 6.
				int alarmSeverity = 6;
				if(status == SensorData.OK){
					alarmSeverity = 6;
				}else{
					if(status == SensorData.WARNING){
						alarmSeverity = warningSeverity;
					}else{
						if(status == SensorData.ERROR){
							alarmSeverity = errorSeverity;
						}
					}
				}
				addToBuffer(
						createEvent(ip, SENSOR_NAME,
								"IPMI event: " + event.getEvent().toString(), 
								alarmSeverity, null, parentDeviceId, parentMOId, sb.toString(), Constants.INTERNAL_LISTENER, group));	
			}else{
				// For deassertions the levels are swapped: an OK status is reported at the
				// configured warning level, and any other status at 6.
				if(status == SensorData.OK){
					addToBuffer(
							createEvent(ip, SENSOR_NAME,
									"IPMI event: " + event.getEvent().toString() + " deassertion", 
									warningSeverity, null, parentDeviceId, parentMOId, sb.toString(), Constants.INTERNAL_LISTENER, group));
				}else{
					addToBuffer(
							createEvent(ip, SENSOR_NAME,
									"IPMI event: " + event.getEvent().toString() + " deassertion", 
									6, null, parentDeviceId, parentMOId, sb.toString(), Constants.INTERNAL_LISTENER, group));
				}	
			}
		}
	}

	private long getLocalTimestamp(long sensorId){
		// -1 marks a sensor with no local timestamp, which the stored value always meets or
		// exceeds unless it is below -1.
		long result = -1;
		if(timestamps.containsKey(sensorId)){
			result = timestamps.get(sensorId);
		}
		return result;
	}

	private void setLocalTimestamp(long timestamp, long sensorId){
		// Overwrites any earlier value; getTimestamp stores -1 here to hand control back to the
		// stored timestamp.
		timestamps.put(sensorId, timestamp);
	}
}
