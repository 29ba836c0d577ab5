/*
 * Speaks IPMI over LAN to BMCs through one UDP socket shared by every handle, keeping each
 * handle's session state in a map that createConnection fills. Callers run createConnection, then
 * getChannelAuthenticationCapabilities, which stores the cipher suite and privilege that
 * openSession reads, then openSession, sendMessage, closeSession and closeConnection; tearDown
 * closes the socket for all handles. Session setup goes through exchangePayload and commands go
 * through exchangeMessage. Both hold the socket's lock for a whole request and its answer, send
 * through send, and poll receive until a matching answer arrives or the attempts run out.
 */
package com.brireria.vxipmi.api.sync;

import com.brireria.vxipmi.api.async.ConnectionHandle;
import com.brireria.vxipmi.coding.commands.IpmiCommandCoder;
import com.brireria.vxipmi.coding.commands.IpmiVersion;
import com.brireria.vxipmi.coding.commands.PrivilegeLevel;
import com.brireria.vxipmi.coding.commands.ResponseData;
import com.brireria.vxipmi.coding.payload.CompletionCode;
import com.brireria.vxipmi.coding.payload.lan.IPMIException;
import com.brireria.vxipmi.coding.protocol.AuthenticationType;
import com.brireria.vxipmi.coding.rmcp.RmcpConstants;
import com.brireria.vxipmi.coding.rmcp.RmcpDecoder;
import com.brireria.vxipmi.coding.rmcp.RmcpEncoder;
import com.brireria.vxipmi.coding.rmcp.RmcpMessage;
import com.brireria.vxipmi.coding.security.CipherSuite;
import com.brireria.vxipmi.coding.security.SecurityConstants;
import com.brireria.vxipmi.common.TypeConverter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Talks IPMI over LAN to BMCs through one UDP socket: sessions are opened, used and closed
 * through connection handles.
 */
public class IpmiConnector {

	public static final int IPMI_PORT = 623;
	/**
	 * Milliseconds to wait for an answer after each send.
	 */
	private static final int TIMEOUT = 1000;
	/**
	 * Number of sends per request before SocketTimeoutException, so a silent BMC costs about three
	 * seconds.
	 */
	private static final int RETRIES = 3;
	/**
	 * The password and a non-empty BMC key are padded with zero bytes, or cut, to this length.
	 */
	private static final int KEY_LENGTH = 20;

	private static final byte PAYLOAD_IPMI = 0x00;
	/**
	 * Answers to the setup payloads come back with the type plus one, as exchangePayload checks:
	 * 0x11, 0x13 and 0x15.
	 */
	private static final byte PAYLOAD_OPEN_SESSION_REQUEST = 0x10;
	private static final byte PAYLOAD_RAKP_1 = 0x12;
	private static final byte PAYLOAD_RAKP_3 = 0x14;
	private static final byte NETFN_APPLICATION = 0x06;
	private static final byte CMD_GET_CHANNEL_AUTHENTICATION_CAPABILITIES = 0x38;
	private static final byte CMD_CLOSE_SESSION = 0x3C;
	private static final byte CMD_GET_CHANNEL_CIPHER_SUITES = 0x54;
	private static final byte CURRENT_CHANNEL = 0x0E;
	/**
	 * An answer with this many record bytes means more records may follow.
	 */
	private static final int CIPHER_SUITE_RECORDS = 16;
	private static final byte NAME_ONLY_LOOKUP = 0x10;
	private static final byte BMC_ADDRESS = 0x20;
	private static final byte CONSOLE_ADDRESS = (byte) 0x81;

	/**
	 * Session state of one connection; bmcSessionId is 0 while no session is open.
	 */
	private static class Session {
		/**
		 * Chosen at random with the low bit set, so it is never 0.
		 */
		private int consoleSessionId;
		/**
		 * Non-zero marks an open session; closeSession tests it and resets it to 0.
		 */
		private int bmcSessionId;
		/**
		 * Set to 1 when the session opens and bumped on each encoded session packet, retries
		 * included.
		 */
		private long sequenceNumber;
		private byte[] userKey;
		/**
		 * Integrity key passed to integrityCode, while k2 is the key passed to encrypt and
		 * decrypt. Both stay unset when the session key is empty.
		 */
		private byte[] k1;
		private byte[] k2;
	}

	/**
	 * Exchanges synchronize on this socket, so one request and its answer own it at a time.
	 * receive also changes its timeout.
	 */
	private final DatagramSocket socket;
	/**
	 * ConnectionHandle does not override equals or hashCode, so each handle object is its own key,
	 * even for the same address.
	 */
	private final Map<ConnectionHandle, Session> sessions =
			new ConcurrentHashMap<ConnectionHandle, Session>();
	private final SecureRandom random = new SecureRandom();
	/**
	 * Six-bit IPMI sequence shared by all handles and changed only under the socket lock.
	 */
	private int requestSequence;

	/**
	 * @throws IOException
	 *             when the local port is taken
	 */
	public IpmiConnector(int localPort) throws IOException {
		socket = new DatagramSocket(localPort);
	}

	public ConnectionHandle createConnection(InetAddress address) {
		ConnectionHandle handle = new ConnectionHandle(address, IPMI_PORT);
		// openSession writes into this Session, so a handle must come from here; closeConnection
		// removes the entry again.
		sessions.put(handle, new Session());
		return handle;
	}

	/**
	 * Reads the channel's cipher suites with Get Channel Cipher Suites, in the BMC's order.
	 */
	public List<CipherSuite> getAvailableCipherSuites(ConnectionHandle handle) throws Exception {
		ByteArrayOutputStream records = new ByteArrayOutputStream();
		byte[] answer;
		int index = 0;
		do {
			// Request data is the channel, the IPMI payload type and the list index with bit 7
			// set; the index rises by one per chunk.
			answer = exchangeMessage(handle, IpmiVersion.V15, null, AuthenticationType.None,
					NETFN_APPLICATION, CMD_GET_CHANNEL_CIPHER_SUITES,
					new byte[] { CURRENT_CHANNEL, PAYLOAD_IPMI, (byte) (0x80 | index++) });
			// The first answer byte is dropped and the rest appended. For example, chunks of 16,
			// 16 and 5 record bytes take three requests and give 37 bytes.
			records.write(answer, 1, answer.length - 1);
		} while (answer.length - 1 == CIPHER_SUITE_RECORDS);
		return CipherSuite.getCipherSuites(records.toByteArray());
	}

	/**
	 * Sends Get Channel Authentication Capabilities before the session and keeps the cipher suite
	 * and privilege level on the handle for the session to come.
	 */
	public void getChannelAuthenticationCapabilities(ConnectionHandle handle,
			CipherSuite cipherSuite, PrivilegeLevel privilegeLevel) throws Exception {
		// Sent outside a session as IPMI 1.5 with no authentication, and the answer data is not
		// used. If the exchange throws, the handle is left unchanged.
		exchangeMessage(handle, IpmiVersion.V15, null, AuthenticationType.None,
				NETFN_APPLICATION, CMD_GET_CHANNEL_AUTHENTICATION_CAPABILITIES,
				new byte[] { (byte) (0x80 | CURRENT_CHANNEL), privilegeLevel.getCode() });
		handle.setCipherSuite(cipherSuite);
		handle.setPrivilegeLevel(privilegeLevel);
	}

	/**
	 * Opens an RMCP+ session: Open Session and RAKP 1 to 4, checking the BMC's codes and deriving
	 * the session keys. An empty BMC key means the password is used in its place.
	 */
	public void openSession(ConnectionHandle handle, String user, String password, byte[] bmcKey)
			throws Exception {
		CipherSuite suite = handle.getCipherSuite();
		suite.checkSupported();
		Session session = sessions.get(handle);
		byte privilege = handle.getPrivilegeLevel().getCode();
		// The low bit is forced on so the id is never 0; a random 0 gives 1.
		int consoleId = random.nextInt() | 1;
		byte[] consoleIdBytes = TypeConverter.longToLittleEndian(consoleId, 4);

		// Open Session request: four header bytes with the privilege second, the console id, then
		// the suite's authentication, integrity and confidentiality records, 32 bytes in all.
		byte[] answer = exchangePayload(handle, PAYLOAD_OPEN_SESSION_REQUEST, join(
				new byte[] { 0, privilege, 0, 0 }, consoleIdBytes,
				algorithm(0, suite.getAuthenticationAlgorithm()),
				algorithm(1, suite.getIntegrityAlgorithm()),
				algorithm(2, suite.getConfidentialityAlgorithm())));
		checkStatus("Open Session", answer);
		// Bytes 8 to 11 of the answer hold the BMC's session id, kept little-endian for the RAKP
		// messages and codes.
		byte[] bmcIdBytes = Arrays.copyOfRange(answer, 8, 12);

		byte[] consoleRandom = new byte[16];
		random.nextBytes(consoleRandom);
		byte[] name = user.getBytes(StandardCharsets.ISO_8859_1);
		// A role byte of 0x10 | privilege and the name length, then the name. Administrator with
		// "admin" gives 0x14, 5 and five letters; these bytes enter every authentication code.
		byte[] roleAndName = join(new byte[] { (byte) (NAME_ONLY_LOOKUP | privilege),
				(byte) name.length }, name);
		// RAKP 1 sends the role byte and the name length apart, with two zero bytes between them.
		answer = exchangePayload(handle, PAYLOAD_RAKP_1, join(new byte[4], bmcIdBytes,
				consoleRandom, new byte[] { roleAndName[0], 0, 0, roleAndName[1] }, name));
		checkStatus("RAKP 2", answer);
		byte[] bmcRandom = Arrays.copyOfRange(answer, 8, 24);
		byte[] guid = Arrays.copyOfRange(answer, 24, 40);
		// The password is padded with zeros or cut to 20 bytes: "pw" gives 'p', 'w' and 18 zeros.
		byte[] userKey = Arrays.copyOf(password.getBytes(StandardCharsets.ISO_8859_1), KEY_LENGTH);
		// The BMC's code is everything after byte 40. It is compared with a code over both ids,
		// both randoms, the GUID, and the role and name.
		if (!Arrays.equals(Arrays.copyOfRange(answer, 40, answer.length), suite.authenticationCode(
				userKey, consoleIdBytes, bmcIdBytes, consoleRandom, bmcRandom, guid, roleAndName))) {
			throw new IOException("RAKP 2 code mismatch: wrong user name or password");
		}

		answer = exchangePayload(handle, PAYLOAD_RAKP_3, join(new byte[4], bmcIdBytes,
				suite.authenticationCode(userKey, bmcRandom, consoleIdBytes, roleAndName)));
		checkStatus("RAKP 4", answer);
		// The session key is derived from the BMC key when one is given, and otherwise from the
		// user key.
		byte[] generationKey = bmcKey.length > 0 ? Arrays.copyOf(bmcKey, KEY_LENGTH) : userKey;
		byte[] sik = suite.authenticationCode(generationKey, consoleRandom, bmcRandom, roleAndName);
		// The check value is cut to the suite's integrity check length, then compared with the
		// answer from byte 8 on.
		byte[] check = Arrays.copyOf(suite.authenticationCode(sik, consoleRandom, bmcIdBytes, guid),
				suite.getIntegrityCheckLength());
		if (!Arrays.equals(Arrays.copyOfRange(answer, 8, answer.length), check)) {
			throw new IOException("RAKP 4 integrity check mismatch");
		}

		// An empty session key leaves k1 and k2 as they were.
		if (sik.length > 0) {
			// The constants are as long as the algorithm's digest: 20 bytes for SHA1, 16 for MD5.
			byte[] constant = new byte[sik.length];
			// k1 is the code over the session key and a constant of 0x01 bytes, and k2 uses 0x02
			// bytes.
			Arrays.fill(constant, (byte) 1);
			session.k1 = suite.authenticationCode(sik, constant);
			Arrays.fill(constant, (byte) 2);
			session.k2 = suite.authenticationCode(sik, constant);
		}
		// The session fields change only after every check passes, so a failed handshake leaves
		// them as they were. The non-zero BMC id then marks the session open.
		session.userKey = userKey;
		session.consoleSessionId = consoleId;
		session.sequenceNumber = 1;
		session.bmcSessionId = (int) TypeConverter.littleEndianToLong(bmcIdBytes, 0, 4);
	}

	/**
	 * Sends the command in the session and hands back its decoded answer.
	 *
	 * @throws IPMIException
	 *             when the completion code is not 00
	 */
	public ResponseData sendMessage(ConnectionHandle handle, IpmiCommandCoder command)
			throws Exception {
		// The command's own version, cipher suite and authentication type choose the wrapping. A
		// completion code other than 00 throws in exchangeMessage before getResponseData runs.
		return command.getResponseData(exchangeMessage(handle, command.getIpmiVersion(),
				command.getCipherSuite(), command.getAuthenticationType(),
				command.getNetworkFunction(), command.getCommandCode(), command.getRequestData()));
	}

	/**
	 * Sends Close Session; does nothing when no session is open.
	 */
	public void closeSession(ConnectionHandle handle) throws Exception {
		Session session = sessions.get(handle);
		// A handle that is not in the map, after closeConnection or never created, also returns
		// here.
		if (session == null || session.bmcSessionId == 0) {
			return;
		}
		exchangeMessage(handle, IpmiVersion.V20, handle.getCipherSuite(),
				AuthenticationType.RMCPPlus, NETFN_APPLICATION, CMD_CLOSE_SESSION,
				TypeConverter.longToLittleEndian(session.bmcSessionId, 4));
		// Reset only after the BMC answers, so a failed close leaves the id set and a later call
		// tries again.
		session.bmcSessionId = 0;
	}

	public void closeConnection(ConnectionHandle handle) {
		// Sends nothing. A session still open on the BMC can then no longer be closed through this
		// handle, since closeSession finds no entry.
		sessions.remove(handle);
	}

	public void tearDown() {
		socket.close();
	}

	private static byte[] algorithm(int type, byte algorithm) {
		// One 8-byte record: the type (0 authentication, 1 integrity, 2 confidentiality), two zero
		// bytes, length 8, the algorithm number and three zero bytes.
		return new byte[] { (byte) type, 0, 0, 8, algorithm, 0, 0, 0 };
	}

	private static void checkStatus(String step, byte[] answer) throws IOException {
		// Byte 1 of each setup answer is its status. byteToInt prints a status of 0x81 as 81, not
		// as a negative value.
		if (answer[1] != 0) {
			throw new IOException(step + " failed with status 0x"
					+ Integer.toHexString(TypeConverter.byteToInt(answer[1])));
		}
	}

	private static byte[] join(byte[]... parts) {
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			result.write(part, 0, part.length);
		}
		return result.toByteArray();
	}

	/**
	 * Two's complement checksum of length bytes from offset.
	 */
	private static byte checksum(byte[] data, int offset, int length) {
		// Sums signed bytes, of which only the low 8 bits matter, so the bytes plus the result add
		// to 0 mod 256. For example, 0x20 and 0x18 sum to 0x38 and give 0xC8.
		int sum = 0;
		for (int i = offset; i < offset + length; i++) {
			sum += data[i];
		}
		return (byte) -sum;
	}

	/**
	 * Sends an unauthenticated session setup payload and returns the BMC's answer payload.
	 */
	private byte[] exchangePayload(ConnectionHandle handle, byte payloadType, byte[] payload)
			throws IOException {
		// RMCP+ authentication type, payload type, 8 zero bytes for session id and sequence, a
		// 2-byte little-endian length, then the payload.
		byte[] packet = join(new byte[] { AuthenticationType.RMCPPlus.getCode(), payloadType },
				new byte[8], TypeConverter.longToLittleEndian(payload.length, 2), payload);
		synchronized (socket) {
			for (int attempt = 0; attempt < RETRIES; attempt++) {
				send(handle, packet);
				long deadline = System.currentTimeMillis() + TIMEOUT;
				byte[] answer;
				// Answers of other types are dropped, and reading goes on until this attempt's
				// deadline.
				while ((answer = receive(handle, deadline)) != null) {
					if (answer[0] == AuthenticationType.RMCPPlus.getCode()
							&& answer[1] == payloadType + 1) {
						// The payload starts at byte 12, with its little-endian length at bytes 10
						// and 11.
						return Arrays.copyOfRange(answer, 12,
								12 + (int) TypeConverter.littleEndianToLong(answer, 10, 2));
					}
				}
			}
		}
		throw new SocketTimeoutException("No answer from " + handle.getAddress());
	}

	/**
	 * Sends an IPMI request, before the session (V15) or in it (V20), and returns the answer's
	 * data after its completion code, retrying when no answer comes in time.
	 */
	private byte[] exchangeMessage(ConnectionHandle handle, IpmiVersion version, CipherSuite suite,
			AuthenticationType authenticationType, byte netFn, byte command, byte[] data)
			throws Exception {
		Session session = sessions.get(handle);
		synchronized (socket) {
			// Wraps from 63 to 0. Retries resend the same sequence, so a late answer to an earlier
			// attempt still matches.
			int sequence = requestSequence = (requestSequence + 1) & 0x3F;
			// Responder address, netFn in the upper six bits with LUN 0, header checksum,
			// requester address, sequence shifted likewise, command, data, data checksum.
			byte[] message = join(new byte[] { BMC_ADDRESS, (byte) (netFn << 2), 0, CONSOLE_ADDRESS,
					(byte) (sequence << 2), command }, data, new byte[1]);
			message[2] = checksum(message, 0, 2);
			// Covers byte 3 up to, but not including, the last byte. With no data the message is 7
			// bytes long and this checksum covers bytes 3 to 5.
			message[message.length - 1] = checksum(message, 3, message.length - 4);
			for (int attempt = 0; attempt < RETRIES; attempt++) {
				if (version == IpmiVersion.V15) {
					// IPMI 1.5 framing: authentication type, 8 zero bytes, a one-byte length, then
					// the message.
					send(handle, join(new byte[] { authenticationType.getCode() }, new byte[8],
							new byte[] { (byte) message.length }, message));
				} else {
					// Encoded anew on every attempt, so each retry carries the next session
					// sequence number.
					send(handle, encodeSessionPacket(session, suite, authenticationType, message));
				}
				long deadline = System.currentTimeMillis() + TIMEOUT;
				byte[] answer;
				while ((answer = receive(handle, deadline)) != null) {
					byte[] response = decodeMessage(session, suite, answer);
					// Matches an answer whose netFn is the request's plus one (0x00 to 0x01), with
					// the same sequence and command, ignoring LUN bits.
					if (response != null && response.length > 7
							&& (response[1] & 0xFF) >> 2 == netFn + 1
							&& (response[4] & 0xFF) >> 2 == sequence && response[5] == command) {
						CompletionCode code = CompletionCode.parseInt(TypeConverter.byteToInt(response[6]));
						if (code != CompletionCode.Ok) {
							// An error completion code ends the exchange without any retry.
							throw new IPMIException(code);
						}
						// Drops the 7 header bytes, completion code included, and the final
						// checksum.
						return Arrays.copyOfRange(response, 7, response.length - 1);
					}
				}
			}
		}
		throw new SocketTimeoutException("No answer from " + handle.getAddress());
	}

	/**
	 * Wraps an IPMI message in an RMCP+ packet of the session, encrypted and authenticated as the
	 * cipher suite says.
	 */
	private static byte[] encodeSessionPacket(Session session, CipherSuite suite,
			AuthenticationType authenticationType, byte[] message) {
		byte[] payload = suite.encrypt(session.k2, message);
		boolean encrypted = suite.getConfidentialityAlgorithm() != SecurityConstants.caNone;
		boolean authenticated = suite.getIntegrityAlgorithm() != SecurityConstants.iaNone;
		// Bit 7 marks an encrypted payload and bit 6 an authenticated one. The low bits stay 0,
		// the IPMI payload type.
		byte payloadType = (byte) ((encrypted ? 0x80 : 0) | (authenticated ? 0x40 : 0));
		// The sequence number is post-incremented, so the first packet after openSession carries
		// 1.
		byte[] packet = join(new byte[] { authenticationType.getCode(), payloadType },
				TypeConverter.longToLittleEndian(session.bmcSessionId, 4),
				TypeConverter.longToLittleEndian(session.sequenceNumber++, 4),
				TypeConverter.longToLittleEndian(payload.length, 2), payload);
		if (!authenticated) {
			return packet;
		}
		// Pads so that packet, pad and the two trailer bytes fill a multiple of 4. A 31-byte
		// packet gives (31 + 2) % 4 = 1, a pad of 3, and 36 bytes in all.
		int pad = (4 - (packet.length + 2) % 4) % 4;
		byte[] trailer = new byte[pad + 2];
		Arrays.fill(trailer, (byte) 0xFF);
		trailer[pad] = (byte) pad;
		trailer[pad + 1] = RmcpConstants.CLASS_IPMI;
		packet = join(packet, trailer);
		// The integrity code covers the whole packet including the trailer, and is appended after
		// it.
		return join(packet, suite.integrityCode(session.k1, session.userKey, packet));
	}

	/**
	 * Unwraps the IPMI message of an IPMI 1.5 or RMCP+ packet; null when the packet is not an
	 * IPMI message or fails its integrity check.
	 */
	private static byte[] decodeMessage(Session session, CipherSuite suite, byte[] packet) {
		if (packet[0] != AuthenticationType.RMCPPlus.getCode()) {
			// Any other authentication type is read in the IPMI 1.5 layout: length at byte 9,
			// message from byte 10.
			return Arrays.copyOfRange(packet, 10, 10 + TypeConverter.byteToInt(packet[9]));
		}
		// Bits 0 to 5 hold the payload type; only IPMI payloads are unwrapped.
		if ((packet[1] & 0x3F) != PAYLOAD_IPMI) {
			return null;
		}
		int length = (int) TypeConverter.littleEndianToLong(packet, 10, 2);
		byte[] payload = Arrays.copyOfRange(packet, 12, 12 + length);
		if ((packet[1] & 0x40) != 0) {
			// The code length is measured from a code over empty input. The packet's last that
			// many bytes are the code.
			int codeLength = suite.integrityCode(session.k1, session.userKey, new byte[0]).length;
			byte[] signed = Arrays.copyOf(packet, packet.length - codeLength);
			if (!Arrays.equals(suite.integrityCode(session.k1, session.userKey, signed),
					Arrays.copyOfRange(packet, signed.length, packet.length))) {
				// A bad code drops the packet, and exchangeMessage keeps waiting.
				return null;
			}
		}
		return (packet[1] & 0x80) != 0 ? suite.decrypt(session.k2, payload) : payload;
	}

	private void send(ConnectionHandle handle, byte[] packet) throws IOException {
		byte[] data = RmcpEncoder.encode(new RmcpMessage(RmcpConstants.NO_ACK,
				RmcpConstants.CLASS_IPMI, packet));
		socket.send(new DatagramPacket(data, data.length, handle.getAddress(), handle.getPort()));
	}

	/**
	 * Waits until the deadline for an IPMI class RMCP message from the handle's BMC and returns its
	 * data; null on timeout.
	 */
	private byte[] receive(ConnectionHandle handle, long deadline) throws IOException {
		DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
		while (true) {
			// Recomputed after every ignored datagram, so the total wait never passes the
			// deadline.
			long remaining = deadline - System.currentTimeMillis();
			// Checked first because a timeout of 0 would make socket.receive wait forever.
			if (remaining <= 0) {
				return null;
			}
			socket.setSoTimeout((int) remaining);
			try {
				socket.receive(packet);
			} catch (SocketTimeoutException e) {
				return null;
			}
			// Datagrams from another address or port, or of 12 bytes or fewer, are ignored.
			if (packet.getAddress().equals(handle.getAddress()) && packet.getPort() == handle.getPort()
					&& packet.getLength() > 12) {
				RmcpMessage message = RmcpDecoder.decode(Arrays.copyOf(packet.getData(),
						packet.getLength()));
				if (message.getMessageClass() == RmcpConstants.CLASS_IPMI) {
					return message.getData();
				}
			}
		}
	}
}
