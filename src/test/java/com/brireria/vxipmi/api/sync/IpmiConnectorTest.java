/*
 * Drives the synchronous connector end to end against the simulated BMC that HostedIpmi starts
 * once for the class and stops at the end. Every test opens a session through one helper, which
 * lists the cipher suites and asks for authentication capabilities before logging in. The test
 * then either sends a command or checks where the handshake fails. One static connector serves
 * every test and is torn down before the simulator stops.
 */
package com.brireria.vxipmi.api.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brireria.vxipmi.api.async.ConnectionHandle;
import com.brireria.vxipmi.coding.commands.IpmiVersion;
import com.brireria.vxipmi.coding.commands.PrivilegeLevel;
import com.brireria.vxipmi.coding.commands.chassis.GetChassisStatus;
import com.brireria.vxipmi.coding.commands.chassis.GetChassisStatusResponseData;
import com.brireria.vxipmi.coding.commands.sdr.GetSdr;
import com.brireria.vxipmi.coding.payload.CompletionCode;
import com.brireria.vxipmi.coding.payload.lan.IPMIException;
import com.brireria.vxipmi.coding.protocol.AuthenticationType;
import com.brireria.vxipmi.coding.security.CipherSuite;

import java.net.InetAddress;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import fenberen.bss.enetworkmanagementsystem.modules.HostedIpmi;

public class IpmiConnectorTest {

	private static IpmiConnector connector;

	@BeforeClass
	public static void start() throws Exception {
		HostedIpmi.start();
		connector = new IpmiConnector(6330);
	}

	@AfterClass
	public static void stop() throws Exception {
		// Teardown reverses the start order: the connector goes first, then the simulator.
		connector.tearDown();
		HostedIpmi.stop();
	}

	/**
	 * Runs the connector's steps in the order this test uses. It lists the cipher suites, picks
	 * one by its position in that list, and asks for authentication capabilities at Administrator
	 * with that suite. It then opens the session as admin. A handshake failure surfaces as an
	 * exception from one of these calls, and refusesBadKeysAndXRc4 inspects its message.
	 */
	private static ConnectionHandle open(int suiteIndex, String password, String bmcKey)
			throws Exception {
		ConnectionHandle handle = connector.createConnection(InetAddress.getByName("127.0.0.1"));
		List<CipherSuite> suites = connector.getAvailableCipherSuites(handle);
		// The simulator is expected to offer exactly 15 suites; suiteIndex is a position in this
		// list, not a suite id.
		assertEquals(15, suites.size());
		connector.getChannelAuthenticationCapabilities(handle, suites.get(suiteIndex),
				PrivilegeLevel.Administrator);
		connector.openSession(handle, "admin", password, bmcKey.getBytes());
		return handle;
	}

	@Test
	public void talksThroughEverySupportedSuite() throws Exception {
		// RAKP none, HMAC-SHA1 and HMAC-MD5 with every integrity and confidentiality they offer
		for (int suite : new int[] { 0, 1, 2, 3, 6, 7, 8, 11, 12 }) {
			// The loop skips positions 4, 5, 9, 10, 13 and 14; position 4 is the one
			// refusesBadKeysAndXRc4 expects to be turned away for xRC4.
			ConnectionHandle handle = open(suite, HostedIpmi.PASSWORD, "");
			GetChassisStatusResponseData status = (GetChassisStatusResponseData) connector.sendMessage(
					handle, new GetChassisStatus(IpmiVersion.V20, handle.getCipherSuite(),
							AuthenticationType.RMCPPlus));
			// The simulated chassis is expected to report power off under every suite.
			assertEquals("suite " + suite, false, status.isPowerOn());
			connector.closeSession(handle);
			connector.closeConnection(handle);
		}
	}

	@Test
	public void refusesBadKeysAndXRc4() throws Exception {
		// Each case holds a suite index, a password, a BMC key and the text the failure message
		// must contain: a wrong password fails at RAKP 2, a wrong BMC key at RAKP 4, and suite 4
		// on xRC4.
		String[][] cases = { { "3", "wrong", "", "RAKP 2" }, { "3", HostedIpmi.PASSWORD, "key", "RAKP 4" },
				{ "4", HostedIpmi.PASSWORD, "", "xRC4" } };
		for (String[] c : cases) {
			try {
				open(Integer.parseInt(c[0]), c[1], c[2]);
				// fail throws an AssertionError, which is not an Exception, so a case that opens
				// without error fails the test instead of being caught below.
				fail(c[3]);
			} catch (Exception e) {
				assertTrue(e.getMessage(), e.getMessage().contains(c[3]));
			}
		}
	}

	@Test
	public void throwsTheCompletionCode() throws Exception {
		ConnectionHandle handle = open(3, HostedIpmi.PASSWORD, "");
		try {
			// This GetSdr request is expected to come back with a completion code, which
			// sendMessage raises as IPMIException instead of returning response data.
			connector.sendMessage(handle, new GetSdr(IpmiVersion.V20, handle.getCipherSuite(),
					AuthenticationType.RMCPPlus, 0, 99, 0, 5));
			fail();
		} catch (IPMIException e) {
			assertEquals(CompletionCode.DataNotPresent, e.getCompletionCode());
		} finally {
			// The session is closed whether or not the expected exception came.
			connector.closeSession(handle);
		}
	}
}
