/*
 * Wraps an IPMI connector bound to a local UDP port in a lazily created singleton and runs
 * IPMI-over-LAN queries against remote management controllers. Callers open a session with
 * startSession, pass the returned handle to the readers of FRU inventory, of sensor data
 * repository records with their readings, and of system event log entries, then release it with
 * closeSession. The readers walk the remote repositories by following next-record ids until the
 * end marker, and flatten the results into string tables of fixed width. ping works apart from
 * sessions: it sends one RMCP ping from a fresh socket and waits on a PingWorker for the answer.
 */
package fenberen.bss.enetworkmanagementsystem.modules;

import com.brireria.eNetworkManagementSystem.core.dto.IPDeviceDTO;
import com.brireria.vxipmi.api.async.ConnectionHandle;
import com.brireria.vxipmi.api.sync.IpmiConnector;
import com.brireria.vxipmi.coding.commands.IpmiVersion;
import com.brireria.vxipmi.coding.commands.PrivilegeLevel;
import com.brireria.vxipmi.coding.commands.chassis.GetChassisStatus;
import com.brireria.vxipmi.coding.commands.chassis.GetChassisStatusResponseData;
import com.brireria.vxipmi.coding.commands.fru.BaseUnit;
import com.brireria.vxipmi.coding.commands.fru.GetFruInventoryAreaInfo;
import com.brireria.vxipmi.coding.commands.fru.GetFruInventoryAreaInfoResponseData;
import com.brireria.vxipmi.coding.commands.fru.ReadFruData;
import com.brireria.vxipmi.coding.commands.fru.ReadFruDataResponseData;
import com.brireria.vxipmi.coding.commands.fru.record.FruRecord;
import com.brireria.vxipmi.coding.commands.sdr.GetSdr;
import com.brireria.vxipmi.coding.commands.sdr.GetSdrResponseData;
import com.brireria.vxipmi.coding.commands.sdr.GetSensorReading;
import com.brireria.vxipmi.coding.commands.sdr.GetSensorReadingResponseData;
import com.brireria.vxipmi.coding.commands.sdr.ReserveSdrRepository;
import com.brireria.vxipmi.coding.commands.sdr.ReserveSdrRepositoryResponseData;
import com.brireria.vxipmi.coding.commands.sdr.record.CompactSensorRecord;
import com.brireria.vxipmi.coding.commands.sdr.record.FullSensorRecord;
import com.brireria.vxipmi.coding.commands.sdr.record.RateUnit;
import com.brireria.vxipmi.coding.commands.sdr.record.ReadingType;
import com.brireria.vxipmi.coding.commands.sdr.record.SensorRecord;
import com.brireria.vxipmi.coding.commands.sel.EventDirection;
import com.brireria.vxipmi.coding.commands.sel.GetSelEntry;
import com.brireria.vxipmi.coding.commands.sel.GetSelEntryResponseData;
import com.brireria.vxipmi.coding.commands.sel.SelRecord;
import com.brireria.vxipmi.coding.payload.CompletionCode;
import com.brireria.vxipmi.coding.payload.lan.IPMIException;
import com.brireria.vxipmi.coding.protocol.AuthenticationType;
import com.brireria.vxipmi.coding.rmcp.RmcpEncoder;
import com.brireria.vxipmi.coding.rmcp.RmcpPingMessage;
import com.brireria.vxipmi.coding.security.CipherSuite;
import com.brireria.vxipmi.common.TypeConverter;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class IpmiClient {

	/**
	 * Created once by getInstance; connector is static too, so every caller shares one local port
	 * and its sessions.
	 */
	private static IpmiClient instance;
	private static IpmiConnector connector;
	private static final Logger logger = Logger.getLogger(IPMI.class);
	/**
	 * Next-record id that ends the walks over the sensor repository and the event log.
	 */
	private static final int MAX_REPO_RECORD_ID = 0xFFFF;
	/**
	 * Sizes for reading a sensor record piecewise: the first request fetches INITIAL_CHUNK_SIZE
	 * bytes, covering the HEADER_SIZE-byte header whose last byte holds the length of the rest,
	 * then CHUNK_SIZE bytes go in each further request.
	 */
	private static final int INITIAL_CHUNK_SIZE = 8;
	private static final int CHUNK_SIZE = 16;
	private static final int HEADER_SIZE = 5;
	private static final int FRU_READ_PACKET_SIZE = 16;
	/**
	 * Number of consecutive local ports tried, starting at the configured one.
	 */
	private static final int MAX_SOCKETS = 100;

	/**
	 * Reads the base port from the ipmi.properties resource and binds the connector to the first
	 * free port among port, port+1, ..., port+99; for port 6000 with 6000 and 6001 busy it binds
	 * to 6002 after two warnings. Throws IOException when all hundred fail, and a missing resource
	 * or port key fails before any attempt.
	 */
	protected IpmiClient() throws IOException {
		Properties properties = new Properties();
		try (InputStream stream = this.getClass().getResourceAsStream("/ipmi.properties")) {
			properties.load(stream);
		}
		int port = Integer.parseInt((String) properties.get("port"));
		boolean initialized = false;
		for (int i = 0; i < MAX_SOCKETS && !initialized; i++) {
			try {
				connector = new IpmiConnector(port + i);
				initialized = true;
			} catch (IOException e) {
				logger.warn("Port " + (port + i) + " already in use");
			}
		}
		if (!initialized) {
			throw new IOException(
					"Failed to initialize IPMI connector - ports already in use");
		}
	}

	/**
	 * Synchronized so concurrent first calls build only one client; if construction throws,
	 * instance stays null and the next call tries again.
	 */
	public static synchronized IpmiClient getInstance() throws IOException {
		if (instance == null) {
			instance = new IpmiClient();
		}
		return instance;
	}

	public IpmiConnector getConnector() {
		return connector;
	}

	/**
	 * Opens a connection and an authenticated session. privilegeLevel must be the name of a
	 * PrivilegeLevel constant, since valueOf throws otherwise, and bmcKey must be non-null because
	 * its bytes, in the platform default charset, go to openSession. On any failure the connection
	 * is closed before the exception is rethrown, so callers only close handles they actually
	 * received.
	 */
	public ConnectionHandle startSession(InetAddress address, String username,
			String password, String bmcKey, String privilegeLevel) throws Exception {
		ConnectionHandle handle = connector.createConnection(address);
		try {
			List<CipherSuite> suites = connector.getAvailableCipherSuites(handle);
			CipherSuite cs;
			// Picks the suite at index 3 when there are at least four, otherwise the last one
			// offered; with three suites that is index 2. An empty list makes get(0) throw, which
			// lands in the catch below.
			if (suites.size() > 3) {
				cs = suites.get(3);
			} else if (suites.size() > 2) {
				cs = suites.get(2);
			} else if (suites.size() > 1) {
				cs = suites.get(1);
			} else {
				cs = suites.get(0);
			}

			connector.getChannelAuthenticationCapabilities(
					handle, cs, PrivilegeLevel.valueOf(privilegeLevel));
			connector.openSession(handle, username, password, bmcKey.getBytes());
			return handle;
		} catch (Exception e) {
			connector.closeConnection(handle);
			throw e;
		}
	}

	/**
	 * Reads FRU device 0 in FRU_READ_PACKET_SIZE-byte pieces, decodes the pieces into records and
	 * turns each getter of each record into a [label, value] row. Pieces that fail are logged and
	 * left out, so decoding works on whatever was read. Rows follow getMethods order, which Java
	 * does not fix.
	 */
	public String[][] getFruData(ConnectionHandle handle) throws Exception {
		List<ReadFruDataResponseData> fruData = new ArrayList<ReadFruDataResponseData>();
		int fruId = 0;
		GetFruInventoryAreaInfoResponseData info = (GetFruInventoryAreaInfoResponseData) connector
				.sendMessage(handle, new GetFruInventoryAreaInfo(
						IpmiVersion.V20, handle.getCipherSuite(),
						AuthenticationType.RMCPPlus, fruId));
		int size = info.getFruInventoryAreaSize();
		BaseUnit unit = info.getFruUnit();

		// For an inventory area of 40 bytes the offsets are 0, 16 and 32 with counts 16, 16 and 40
		// % 16 = 8; when the size is a multiple of 16 the last piece is full and the modulo branch
		// is not taken.
		for (int i = 0; i < size; i += FRU_READ_PACKET_SIZE) {
			int cnt = FRU_READ_PACKET_SIZE;
			if ((i + cnt) > size) {
				cnt = size % FRU_READ_PACKET_SIZE;
			}
			try {
				ReadFruDataResponseData data = (ReadFruDataResponseData) connector
						.sendMessage(handle,
								new ReadFruData(
										IpmiVersion.V20, handle.getCipherSuite(),
										AuthenticationType.RMCPPlus, fruId, unit,
										i, cnt));
				fruData.add(data);
			} catch (Exception e) {
				logger.log(Level.ERROR, "Error while sending ReadFruData command : "
						+ e.getMessage());
			}
		}

		List<FruRecord> records = ReadFruData.decodeFruData(fruData);

		List<String[]> result = new ArrayList<String[]>();
		for (FruRecord record : records) {
			Method[] methods = record.getClass().getMethods();
			for (Method method : methods) {
				if (!isGetter(method)) {
					continue;
				}
				// A String[] getter yields one row per element, all with the same label.
				if (method.getReturnType().equals(String[].class)) {
					String name = formatMethodName(method.getName());
					for (String entry : ((String[]) method.invoke(record))) {
						String[] item = new String[] { name, entry };
						result.add(item);
					}
				} else if (method.getReturnType().equals(byte[].class)) {
					// Renders the bytes as lowercase hex, two digits each: {10, -1} becomes "0a" +
					// "ff" = "0aff".
					StringBuilder sb = new StringBuilder();
					for (byte b : ((byte[]) method.invoke(record))) {
						int casted = b;
						// Java bytes are signed, so adding 256 maps -128..-1 to 128..255 before
						// formatting.
						if (casted < 0) {
							casted += 256;
						}
						if (casted <= 0x0F) {
							sb.append("0");
						}
						sb.append(Integer.toHexString(casted));
					}
					String[] item = new String[] { formatMethodName(method.getName()),
							sb.toString() };
					result.add(item);
				} else {
					// Any other return type is shown through toString, so a getter returning null
					// makes this throw a NullPointerException out of getFruData.
					String[] item = new String[] { formatMethodName(method.getName()),
							method.invoke(record).toString() };
					result.add(item);
				}
			}
		}

		return toArray(result, 2);
	}

	/**
	 * The connection is closed in finally, so it is released even when ending the session throws.
	 */
	public void closeSession(ConnectionHandle handle) throws Exception {
		try {
			connector.closeSession(handle);
		} finally {
			connector.closeConnection(handle);
		}
	}

	/**
	 * Accepts methods whose name starts with "get", that take no parameters and return a value;
	 * getClass is excluded so Object's getter does not become a row.
	 */
	public static boolean isGetter(Method method) {
		if (method.getName().equals("getClass")) {
			return false;
		}
		if (!method.getName().startsWith("get")) {
			return false;
		}
		if (method.getParameterTypes().length != 0) {
			return false;
		}
		if (void.class.equals(method.getReturnType())) {
			return false;
		}
		return true;
	}

	/**
	 * Copies rows into a list.size() by size array; longer rows are cut to size and shorter ones
	 * leave nulls in the remaining cells.
	 */
	private static String[][] toArray(List<String[]> list, int size) {
		String[][] result = new String[list.size()][size];
		int j = 0;
		for (String[] sArr : list) {
			for (int i = 0; i < sArr.length && i < size; i++) {
				result[j][i] = sArr[i];
			}
			j++;
		}
		return result;
	}

	/**
	 * Strips a leading "get" and splits before each capital letter, appending a space after every
	 * piece: "getBoardManufacturer" becomes "BoardManufacturer", splits into "", "Board",
	 * "Manufacturer" and yields " Board Manufacturer ".
	 */
	private static String formatMethodName(String name) {
		String result = name;
		if (result.startsWith("get")) {
			result = result.substring(3);
		}
		String[] words = split(result, Pattern.compile("[A-Z]"));
		StringBuilder sb = new StringBuilder();
		for(String word : words){
			sb.append(word);
			sb.append(" ");
		}
		return sb.toString();
	}

	/**
	 * Each match starts a new piece instead of being removed, unlike String.split; a match at
	 * index 0 produces a leading empty piece, and null text gives one empty piece.
	 */
	public static String[] split(final String text, final Pattern pattern) {
		String input = text;
		if (input == null)
			input = "";
		int lastMatch = 0;
		final LinkedList<String> splitted = new LinkedList<String>();
		final Matcher m = pattern.matcher(input);
		while (m.find()) {
			splitted.add(input.substring(lastMatch, m.start()));
			lastMatch = m.start();
		}
		splitted.add(input.substring(lastMatch));
		return splitted.toArray(new String[splitted.size()]);
	}

	/**
	 * Walks the sensor data repository from record 0 by next-record id, fetches a reading for each
	 * full or compact record by its sensor number and keeps only records that got a reading. The
	 * first IPMIException, from the record read or from a reading other than DataNotPresent,
	 * reserves the repository and retries the same record with the new reservation id;
	 * lastReservationId is never reset, so any later IPMIException propagates and ends the walk.
	 */
	public List<SensorData> getSensorData(ConnectionHandle handle) throws Exception {
		int nextRecId = 0;
		List<SensorData> records = new ArrayList<SensorData>();
		int reservationId = 0;
		int lastReservationId = -1;

		while (nextRecId < MAX_REPO_RECORD_ID) {
			try {
				SensorData sensorData = new SensorData();
				getSensorData(sensorData, handle, reservationId, nextRecId);
				int recordId = -1;
				SensorRecord record = sensorData.getSensorRecord();
				// recordId here is the sensor number, not the repository id; other record kinds
				// keep -1 and skip the reading request.
				if (record instanceof FullSensorRecord) {
					recordId = TypeConverter.byteToInt(((FullSensorRecord) record)
							.getSensorNumber());
				} else if (record instanceof CompactSensorRecord) {
					recordId = TypeConverter.byteToInt(((CompactSensorRecord) record)
							.getSensorNumber());
				}
				GetSensorReadingResponseData readingData = null;
				try {
					if (recordId >= 0) {
						readingData = (GetSensorReadingResponseData) connector
								.sendMessage(handle,
										new GetSensorReading(IpmiVersion.V20,
												handle.getCipherSuite(),
												AuthenticationType.RMCPPlus, recordId));
					}
				} catch (IPMIException e) {
					// DataNotPresent only leaves readingData null, which drops this record below
					// while the walk continues.
					if (e.getCompletionCode() != CompletionCode.DataNotPresent) {
						throw e;
					}
					logger.error(e.getMessage());
				}

				sensorData.setGetSensorReadingResponseData(readingData);
				if (readingData != null) {
					records.add(sensorData);
				}

				// Advances only after a successful pass; on the reservation path nextRecId is
				// unchanged, so the same record is read again.
				nextRecId = sensorData.getNextRecordId();
			} catch (IPMIException e) {
				if (lastReservationId != -1) {
					throw e;
				} else {
					lastReservationId = reservationId;
					reservationId = ((ReserveSdrRepositoryResponseData) connector
							.sendMessage(handle,
									new ReserveSdrRepository(IpmiVersion.V20,
											handle.getCipherSuite(),
											AuthenticationType.RMCPPlus)))
							.getReservationId();
				}
			}
		}
		return records;
	}

	/**
	 * Reads the sensor records in a session of their own, which is closed also when reading fails.
	 */
	public List<SensorData> getSensorData(InetAddress address, String username, String password,
			String bmcKey, String privilegeLevel) throws Exception {
		ConnectionHandle handle = startSession(address, username, password, bmcKey, privilegeLevel);
		try {
			return getSensorData(handle);
		} finally {
			closeSession(handle);
		}
	}

	/**
	 * Fills sensorData with the record at recordId and the id of the one after it. A whole-record
	 * read comes first; when the controller rejects it with one of the three codes below, the
	 * record is fetched in pieces instead.
	 */
	public void getSensorData(SensorData sensorData, ConnectionHandle handle,
			int reservationId, int recordId) throws Exception {
		try {
			GetSdrResponseData data = (GetSdrResponseData) connector.sendMessage(
					handle,
					new GetSdr(IpmiVersion.V20, handle.getCipherSuite(),
							AuthenticationType.RMCPPlus, reservationId, recordId));
			sensorData.setSensorRecord(SensorRecord.populateSensorRecord(data
					.getSensorRecordData()));
			sensorData.setNextRecordId(data.getNextRecordId());
		} catch (IPMIException e) {
			// Only CannotReturnRequestedDataBytes, CannotRespond and UnspecifiedError trigger a
			// retry in partial reads; other completion codes propagate.
			if ((e.getCompletionCode() != CompletionCode.CannotReturnRequestedDataBytes)
					&& (e.getCompletionCode() != CompletionCode.CannotRespond)
					&& (e.getCompletionCode() != CompletionCode.UnspecifiedError)) {
				throw e;
			} else {
				GetSdrResponseData data = (GetSdrResponseData) connector
						.sendMessage(
								handle,
								new GetSdr(
										IpmiVersion.V20,
										handle.getCipherSuite(),
										AuthenticationType.RMCPPlus, reservationId,
										recordId, 0, INITIAL_CHUNK_SIZE));
				// Byte 4 of the header is the length of the record body, so the total is that plus
				// the 5 header bytes; a body length of 43 gives 48 bytes, read as 8 + 16 + 16 + 8.
				int recSize = TypeConverter.byteToInt(data.getSensorRecordData()[4])
						+ HEADER_SIZE;
				int read = INITIAL_CHUNK_SIZE;
				byte[] result = new byte[recSize];
				// Copies the first response in full, then continues from offset
				// INITIAL_CHUNK_SIZE.
				System.arraycopy(data.getSensorRecordData(), 0, result, 0, data
						.getSensorRecordData().length);
				while (read < recSize) {
					int bytesToRead = CHUNK_SIZE;
					if (recSize - read < bytesToRead) {
						bytesToRead = recSize - read;
					}
					GetSdrResponseData part = (GetSdrResponseData) connector
							.sendMessage(
									handle,
									new GetSdr(
											IpmiVersion.V20,
											handle.getCipherSuite(),
											AuthenticationType.RMCPPlus,
											reservationId, recordId, read, bytesToRead));
					System.arraycopy(part.getSensorRecordData(), 0, result, read,
							bytesToRead);
					read += bytesToRead;
				}
				// The next-record id comes from the first piece's response.
				sensorData.setNextRecordId(data.getNextRecordId());
				sensorData.setSensorRecord(SensorRecord.populateSensorRecord(result));
			}
		}
	}

	public String[][] getSdrData(ConnectionHandle handle) throws Exception {
		return parseSensorRecords(getSensorData(handle));
	}

	/**
	 * Codes written in the first column of each row to tell full from compact sensor rows.
	 */
	private final static Integer FULL = 0;
	private final static Integer COMPACT = 1;

	/**
	 * Builds 11-column rows: kind, sensor number, name, sensor type, reading, unit, status, then
	 * lower and upper non-critical and lower and upper critical thresholds. A record that throws,
	 * including any record that is neither full nor compact and so fails the cast, is logged and
	 * skipped.
	 */
	private String[][] parseSensorRecords(List<SensorData> data) {
		int recordSize = 11;
		List<String[]> result = new ArrayList<String[]>();
		for (SensorData sensorData : data) {
			SensorRecord sensorRecord = sensorData.getSensorRecord();
			try {
				if (sensorRecord instanceof FullSensorRecord) {
					FullSensorRecord record = (FullSensorRecord) sensorRecord;
					String[] rec = new String[recordSize];
					int j = 0;
					rec[j++] = FULL.toString();
					rec[j++] = TypeConverter.byteToInt(record.getSensorNumber()) + "";
					rec[j++] = record.getName();
					rec[j++] = record.getSensorType().toString();
					double reading = sensorData.getGetSensorReadingResponseData()
							.getSensorReading(record);
					rec[j++] = reading + "";
					rec[j++] = record.getSensorBaseUnit().toString()
							+ ((record.getRateUnit() != RateUnit.None) ? " per "
									+ record.getRateUnit() : "");
					double lowernc = record.getLowerNonCriticalThreshold();
					double uppernc = record.getUpperNonCriticalThreshold();
					double lowercrit = record.getLowerCriticalThreshold();
					double uppercrit = record.getUpperCriticalThreshold();
					// A threshold of 0 counts as unset. With upper critical 90 and upper
					// non-critical 80, a reading of 95 is ERROR, 85 is WARNING and 75 is OK; a
					// reading of -5 with both lower thresholds 0 is still OK.
					if (((uppercrit != 0) && (reading > uppercrit))
							|| (lowercrit != 0) && (reading < lowercrit)) {
						rec[j++] = SensorData.ERROR.toString();
					} else if (((uppernc != 0) && (reading > uppernc))
							|| (lowernc != 0) && (reading < lowernc)) {
						rec[j++] = SensorData.WARNING.toString();
					} else {
						rec[j++] = SensorData.OK.toString();
					}

					rec[j++] = lowernc + "";
					rec[j++] = uppernc + "";
					rec[j++] = lowercrit + "";
					rec[j++] = uppercrit + "";

					result.add(rec);
				} else {
					// Compact records give one row per asserted state, each with its own status;
					// the four threshold cells are filled with empty strings.
					CompactSensorRecord record = (CompactSensorRecord) sensorRecord;
					List<ReadingType> reading = sensorData
							.getGetSensorReadingResponseData().getStatesAsserted(
									record.getSensorType(),
									record.getEventReadingType());
					for (ReadingType singleReading : reading) {
						String[] rec = new String[recordSize];
						int j = 0;
						rec[j++] = COMPACT.toString();
						rec[j++] = TypeConverter.byteToInt(record.getSensorNumber())
								+ "";
						rec[j++] = record.getName();
						rec[j++] = record.getSensorType().toString();
						rec[j++] = singleReading.toString();
						rec[j++] = record.getSensorBaseUnit().toString()
								+ ((record.getRateUnit() != RateUnit.None) ? " per "
										+ record.getRateUnit() : "");

						rec[j++] = SensorData.checkReadingStatus(singleReading) + "";

						while (j < recordSize) {
							rec[j++] = "";
						}

						result.add(rec);
					}
				}
			} catch (Exception e) {
				logger.error("Exception during sensorData processing. Record skipped.");
				logger.error(e, e);
			}
		}
		return toArray(result, recordSize);
	}

	/**
	 * Follows the event log from record 0 through next-record ids until the end marker, using
	 * reservation id 0; any failed request propagates and the records gathered so far are lost.
	 */
	public List<SelRecord> getSelRecords(ConnectionHandle handle) throws Exception {
		List<SelRecord> records = new ArrayList<SelRecord>();
		int recordId = 0x0;
		while (recordId < MAX_REPO_RECORD_ID) {
			logger.info("Getting record " + recordId);
			GetSelEntryResponseData data = (GetSelEntryResponseData) getConnector()
					.sendMessage(
							handle,
							new GetSelEntry(IpmiVersion.V20, handle.getCipherSuite(),
									AuthenticationType.RMCPPlus, 0, recordId));
			records.add(data.getSelRecord());
			recordId = data.getNextRecordId();
			logger.info("Got record, next record: " + recordId);
		}
		return records;
	}

	public String[][] getSelData(ConnectionHandle handle) throws Exception {
		return parseSelRecords(getSelRecords(handle));
	}

	/**
	 * Builds 6-column rows: record id, sensor type, direction, event, timestamp and status. For a
	 * deassertion the status is flipped: an event rated OK becomes WARNING, and any other rating
	 * becomes OK.
	 */
	private String[][] parseSelRecords(List<SelRecord> records) {
		int recordSize = 6;
		ArrayList<String[]> result = new ArrayList<String[]>();
		for (SelRecord record : records) {
			String[] entry = new String[recordSize];
			entry[0] = record.getRecordId() + "";
			entry[1] = record.getSensorType().toString();
			entry[2] = record.getEventDirection().toString();
			entry[3] = record.getEvent().toString();
			entry[4] = record.getTimestamp().toString();

			int status = SensorData.checkReadingStatus(record.getEvent());
			if (record.getEventDirection() == EventDirection.Deassertion) {
				if (status == SensorData.OK) {
					status = SensorData.WARNING;
				} else {
					status = SensorData.OK;
				}
			}
			entry[5] = status + "";
			result.add(entry);
		}
		return toArray(result, recordSize);
	}

	public String[] getChassisStatus(ConnectionHandle handle) throws Exception {
		int recordSize = 2;
		String[] result = new String[recordSize];
		GetChassisStatusResponseData data = (GetChassisStatusResponseData) getConnector()
				.sendMessage(
						handle,
						new GetChassisStatus(IpmiVersion.V20, handle.getCipherSuite(),
								AuthenticationType.RMCPPlus));
		return result;
	}

	/**
	 * Shared by all ping calls; ping is synchronized so only one call uses it at a time.
	 */
	private static DatagramSocket pingSocket;

	/**
	 * Sends one RMCP ping to the host's IPMI port and reports whether a matching reply arrived.
	 * The listener thread is started before the send and reads from the same socket, while the
	 * caller polls every millisecond until it finishes, which its 2000 ms receive timeout bounds.
	 * Socket, name and I/O errors yield false.
	 */
	public static synchronized boolean ping(IPDeviceDTO host) {
		byte[] ping = RmcpEncoder.encode(new RmcpPingMessage(0));
		DatagramPacket packet;
		try {
			pingSocket = new DatagramSocket();
			packet = new DatagramPacket(ping, ping.length,
					InetAddress.getByName(host.getNmsDevice().getAddress()), IpmiConnector.IPMI_PORT);
			PingWorker worker = new PingWorker(pingSocket);
			new Thread(worker).start();
			pingSocket.send(packet);
			while (!worker.hasFinished()) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					logger.error(e.getMessage(), e);
				}
			}
			return worker.succeeded();
		} catch (SocketException e) {
			// reported as unreachable without logging
		} catch (UnknownHostException e) {
			logger.error(e.getMessage(), e);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		} finally {
			// If the DatagramSocket constructor throws, this closes the socket left from the
			// previous call, which was already closed, or none on the first call.
			if (pingSocket != null) {
				pingSocket.close();
			}
		}

		return false;
	}
}
