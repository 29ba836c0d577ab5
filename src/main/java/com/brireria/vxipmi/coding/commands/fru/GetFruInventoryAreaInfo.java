/*
 * Get FRU Inventory Area Info request: it sends the FRU device id as its only data byte and wraps
 * the answer in GetFruInventoryAreaInfoResponseData, which yields the area size and access unit.
 */
package com.brireria.vxipmi.coding.commands.fru;

import com.brireria.vxipmi.coding.commands.IpmiCommandCoder;
import com.brireria.vxipmi.coding.commands.IpmiVersion;
import com.brireria.vxipmi.coding.commands.ResponseData;
import com.brireria.vxipmi.coding.protocol.AuthenticationType;
import com.brireria.vxipmi.coding.security.CipherSuite;

/**
 * Get FRU Inventory Area Info: the size of a FRU device's inventory and its access unit.
 */
public class GetFruInventoryAreaInfo extends IpmiCommandCoder {

	/**
	 * Sent as one byte, so only the low 8 bits count: 257 goes out as 1.
	 */
	private final int fruId;

	public GetFruInventoryAreaInfo(IpmiVersion version, CipherSuite cipherSuite,
			AuthenticationType authenticationType, int fruId) {
		super(version, cipherSuite, authenticationType);
		this.fruId = fruId;
	}

	@Override
	public byte getNetworkFunction() {
		// Same netFn 0x0A as ReadFruData and GetSdr, so the answer comes back under 0x0B.
		return 0x0A;
	}

	@Override
	public byte getCommandCode() {
		return 0x10;
	}

	@Override
	public byte[] getRequestData() {
		return new byte[] { (byte) fruId };
	}

	@Override
	public ResponseData getResponseData(byte[] data) {
		return new GetFruInventoryAreaInfoResponseData(data);
	}
}
