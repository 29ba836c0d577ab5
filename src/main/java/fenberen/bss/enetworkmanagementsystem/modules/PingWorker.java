/*
 * Waits on a datagram socket for one reply with a two-second timeout, decodes it as an RMCP
 * message and records whether it matches the expected answer; another thread polls hasFinished and
 * then reads succeeded. Both flags are read and written under the object's lock so the poller sees
 * the worker's updates.
 */
package fenberen.bss.enetworkmanagementsystem.modules;

import com.brireria.vxipmi.coding.rmcp.RmcpDecoder;
import com.brireria.vxipmi.coding.rmcp.RmcpMessage;
import com.brireria.vxipmi.common.TypeConverter;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

import org.apache.log4j.Logger;

public class PingWorker implements Runnable {
	private static final Logger logger = Logger.getLogger(PingWorker.class);
	private DatagramSocket socket;
	private boolean hasFinished;
	private boolean succeeded;

	private static final int TIMEOUT = 2000;

	public PingWorker(DatagramSocket socket) {
		this.socket = socket;
		hasFinished = false;
		succeeded = false;
	}

	@Override
	public void run() {
		// Replies beyond 256 bytes are cut off; only the received length is passed to the decoder.
		DatagramPacket resp = new DatagramPacket(new byte[256], 256);
		byte[] buffer = null;
		try {
			socket.setSoTimeout(TIMEOUT);
			socket.receive(resp);
			buffer = new byte[resp.getLength()];
			System.arraycopy(resp.getData(), 0, buffer, 0, buffer.length);
			RmcpMessage response = RmcpDecoder.decode(buffer);
			byte[] data = response.getData();
			synchronized (this) {
				// Success needs exactly 24 data bytes with 0x40 at index 4 and 0x81 at index 16.
				succeeded = (((data.length == 24)
						&& (TypeConverter.byteToInt(data[4]) == 0x40) && (TypeConverter
								.byteToInt(data[16]) == 0x81)));
				hasFinished = true;
			}

		} catch (Exception e) {
			// A timeout, a decode failure or a closed socket ends here, marking the ping finished
			// and failed.
			logger.error(e.getMessage(), e);
			synchronized (this) {
				succeeded = false;
				hasFinished = true;
			}
		}
	}

	public synchronized boolean hasFinished() {
		return hasFinished;
	}

	public synchronized boolean succeeded() {
		return succeeded;
	}
}
