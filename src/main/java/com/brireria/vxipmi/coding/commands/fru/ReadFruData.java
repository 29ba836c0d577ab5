package com.brireria.vxipmi.coding.commands.fru;

import com.brireria.vxipmi.coding.commands.IpmiCommandCoder;
import com.brireria.vxipmi.coding.commands.IpmiVersion;
import com.brireria.vxipmi.coding.commands.ResponseData;
import com.brireria.vxipmi.coding.commands.fru.record.BoardInfo;
import com.brireria.vxipmi.coding.commands.fru.record.ChassisInfo;
import com.brireria.vxipmi.coding.commands.fru.record.FruRecord;
import com.brireria.vxipmi.coding.commands.fru.record.ProductInfo;
import com.brireria.vxipmi.coding.protocol.AuthenticationType;
import com.brireria.vxipmi.coding.security.CipherSuite;
import com.brireria.vxipmi.common.TypeConverter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Read FRU Data: reads count bytes of a FRU device's inventory from offset.
 */
public class ReadFruData extends IpmiCommandCoder {

	private final int fruId;
	private final BaseUnit unit;
	private final int offset;
	private final int count;

	/**
	 * @param offset
	 *            offset in bytes, sent in the device's unit
	 * @param count
	 *            count in bytes, sent in the device's unit
	 */
	public ReadFruData(IpmiVersion version, CipherSuite cipherSuite,
			AuthenticationType authenticationType, int fruId, BaseUnit unit, int offset, int count) {
		super(version, cipherSuite, authenticationType);
		this.fruId = fruId;
		this.unit = unit;
		this.offset = offset;
		this.count = count;
	}

	@Override
	public byte getNetworkFunction() {
		return 0x0A;
	}

	@Override
	public byte getCommandCode() {
		return 0x11;
	}

	@Override
	public byte[] getRequestData() {
		// Offset and count are sent in the device's unit. With words, 64 and 16 bytes become 32
		// and 8, and odd byte values round down.
		byte[] o = TypeConverter.longToLittleEndian(offset / unit.getSize(), 2);
		// The count fits one byte, so at most 255 units are asked for in one read.
		return new byte[] { (byte) fruId, o[0], o[1], (byte) (count / unit.getSize()) };
	}

	@Override
	public ResponseData getResponseData(byte[] data) {
		return new ReadFruDataResponseData(data);
	}

	/**
	 * Joins the chunks in order and decodes the chassis, board and product info areas that the
	 * common header names and that the data holds whole.
	 */
	public static List<FruRecord> decodeFruData(List<ReadFruDataResponseData> fruData) {
		// The chunks must be in read order, starting at inventory offset 0, because the header's
		// area offsets count from the start.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (ReadFruDataResponseData chunk : fruData) {
			out.writeBytes(chunk.getFruData());
		}
		byte[] data = out.toByteArray();
		List<FruRecord> records = new ArrayList<FruRecord>();
		// Header bytes 2, 3 and 4 give the chassis, board and product area offsets in 8-byte
		// units. Fewer than 8 bytes means no header and an empty list.
		for (int area = 2; area <= 4 && data.length >= 8; area++) {
			int start = TypeConverter.byteToInt(data[area]) * 8;
			// Offset 0 means the area is absent. An area whose length byte, or whose whole length
			// in 8-byte units, runs past the data is skipped.
			if (start == 0 || start + 2 > data.length
					|| start + TypeConverter.byteToInt(data[start + 1]) * 8 > data.length) {
				continue;
			}
			records.add(area == 2 ? new ChassisInfo(data, start)
					: area == 3 ? new BoardInfo(data, start) : new ProductInfo(data, start));
		}
		return records;
	}
}
