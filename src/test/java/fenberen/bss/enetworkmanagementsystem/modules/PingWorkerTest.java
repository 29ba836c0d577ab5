/*
 * Checks which RMCP replies make the presence-ping worker report success, by feeding it one packet
 * over loopback.
 */
package fenberen.bss.enetworkmanagementsystem.modules;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;

public class PingWorkerTest {

	/**
	 * Runs a worker on a socket that receives the given RMCP packet.
	 */
	private static boolean answer(byte[] packet) throws Exception {
		// The worker's socket takes a free loopback port, and a second socket plays the BMC
		// sending to it.
		try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
				DatagramSocket bmc = new DatagramSocket()) {
			PingWorker worker = new PingWorker(socket);
			Thread thread = new Thread(worker);
			thread.start();
			bmc.send(new DatagramPacket(packet, packet.length, socket.getLocalSocketAddress()));
			// join returns only when the worker's run ends, so each case relies on the worker
			// stopping after one packet.
			thread.join();
			assertTrue(worker.hasFinished());
			return worker.succeeded();
		}
	}

	/**
	 * Builds a reply with the 4-byte RMCP header, the message type at byte 8 (data byte 4, where
	 * the ping puts its type) and the entities byte at 20.
	 */
	private static byte[] pong(int type, int entities) {
		byte[] packet = new byte[28];
		packet[0] = 0x06;
		packet[2] = (byte) 0xFF;
		packet[3] = 0x06;
		packet[8] = (byte) type;
		packet[20] = (byte) entities;
		return packet;
	}

	@Test
	public void acceptsOnlyAPresencePongOfAnIpmiDevice() throws Exception {
		// Only type 0x40 with bit 7 of byte 20 set is accepted; type 0x80, a clear bit 7, or a
		// 9-byte packet that stops at the type are refused.
		assertTrue(answer(pong(0x40, 0x81)));
		assertFalse(answer(pong(0x80, 0x81)));
		assertFalse(answer(pong(0x40, 0x01)));
		assertFalse(answer(new byte[] { 0x06, 0, (byte) 0xFF, 0x06, 0, 0, 0x11, (byte) 0xBE, 0x40 }));
	}
}
