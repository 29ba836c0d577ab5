/*
 * Checks FRU decoding on a hand-built image, fed to decodeFruData as the answers Read FRU Data
 * would return. The image is a common header, then a 32-byte board area, then a 16-byte product
 * area. The tests cover each type/length encoding, the board date, areas the header leaves out and
 * a truncated last area. A last test checks how the request scales the offset and count by the
 * access unit.
 */
package com.brireria.vxipmi.coding.commands.fru;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brireria.vxipmi.coding.commands.fru.record.BoardInfo;
import com.brireria.vxipmi.coding.commands.fru.record.FruRecord;
import com.brireria.vxipmi.coding.commands.fru.record.ProductInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class ReadFruDataTest {

	/** Header: no internal use or chassis area, board at 8, product at 40. */
	private static final int[] FRU = { 0x01, 0, 0, 0x01, 0x05, 0, 0, 0xF9,
			// board area, 32 bytes, made 1440 minutes after 1996-01-01
			0x01, 0x04, 0x00, 0xA0, 0x05, 0x00,
			0xC3, 'A', 'B', 'C', // 8-bit ASCII
			0x42, 0x12, 0xAB, // BCD plus
			0x83, 0x29, 0xDC, 0xA6, // 6-bit ASCII "IPMI"
			0x02, 0xDE, 0xAD, // binary
			0xC0, // empty FRU file id
			0xC2, 'x', 'y', 0xC1, 0, 0, 0, 0, 0, 0, 0,
			// product area, 16 bytes
			0x01, 0x02, 0x00, 0xC2, 'H', 'i', 0xC1, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/** Splits the first length bytes of FRU into answers of 16 bytes, the last shorter. */
	private static List<ReadFruDataResponseData> chunks(int length) {
		List<ReadFruDataResponseData> result = new ArrayList<ReadFruDataResponseData>();
		for (int i = 0; i < length; i += 16) {
			// n is 16 except at the tail: 56 bytes give chunks of 16, 16, 16 and 8, and 48 bytes
			// give three full chunks.
			int n = Math.min(16, length - i);
			byte[] answer = new byte[n + 1];
			// Each answer starts with the count of data bytes, followed by that many bytes of FRU.
			answer[0] = (byte) n;
			for (int j = 0; j < n; j++) {
				answer[j + 1] = (byte) FRU[i + j];
			}
			result.add(new ReadFruDataResponseData(answer));
		}
		return result;
	}

	@Test
	public void decodesEachFieldType() {
		// In the type/length bytes, 0xC3 is type 3 with length 3, and 0x42 is type 1 (BCD plus),
		// where 0x12 0xAB give 1, 2, space and dash. 0x83 is type 2, packing four 6-bit characters
		// into three bytes. 0x02 is type 0, shown as hex, and 0xC0 is a field of length zero.
		BoardInfo board = (BoardInfo) ReadFruData.decodeFruData(chunks(FRU.length)).get(0);
		assertEquals("ABC", board.getBoardManufacturer());
		assertEquals("12 -", board.getBoardProductName());
		assertEquals("IPMI", board.getBoardSerialNumber());
		assertEquals("dead", board.getBoardPartNumber());
		assertEquals("", board.getBoardFruFileId());
		assertArrayEquals(new String[] { "xy" }, board.getCustomBoardInfo());
	}

	@Test
	public void decodesBoardDate() {
		BoardInfo board = (BoardInfo) ReadFruData.decodeFruData(chunks(FRU.length)).get(0);
		// The board's date bytes 0xA0 0x05 0x00, read least significant first, are 0x05A0 = 1440
		// minutes, one day or 86400000 ms added to the base.
		assertEquals(new Date(820454400000L + 86400000L), board.getManufactureDate());
	}

	@Test
	public void skipsAreaLeftOutOfHeader() {
		// The header's internal-use and chassis offsets are zero, so only the board area (1 × 8 =
		// 8) and the product area (5 × 8 = 40) are decoded. The header's last byte 0xF9 brings
		// 0x01 + 0x01 + 0x05 + 0xF9 to 0x100, zero modulo 256.
		List<FruRecord> records = ReadFruData.decodeFruData(chunks(FRU.length));
		assertEquals(2, records.size());
		assertTrue(records.get(0) instanceof BoardInfo);
		ProductInfo product = (ProductInfo) records.get(1);
		assertEquals("Hi", product.getProductManufacturer());
		assertEquals("", product.getAssetTag());
		assertEquals(0, product.getCustomProductInfo().length);
	}

	@Test
	public void shortLastChunkKeepsCompleteAreas() {
		// Dropping the last 8 bytes leaves 48, so the 16-byte product area at 40 runs past the
		// data and is left out, while the board area ending at 40 is kept.
		List<FruRecord> records = ReadFruData.decodeFruData(chunks(FRU.length - 8));
		assertEquals(1, records.size());
		assertEquals("ABC", ((BoardInfo) records.get(0)).getBoardManufacturer());
	}

	@Test
	public void sendsOffsetAndCountInWords() {
		// In word units, offset 0x220 halves to 0x110, sent low byte first as 0x10 0x01, and count
		// 16 halves to 8; in byte units both go as given. The leading byte is FRU device id 0.
		assertArrayEquals(new byte[] { 0, 0x10, 0x01, 0x08 },
				new ReadFruData(null, null, null, 0, BaseUnit.Words, 0x220, 16).getRequestData());
		assertArrayEquals(new byte[] { 0, 0x20, 0x02, 0x10 },
				new ReadFruData(null, null, null, 0, BaseUnit.Bytes, 0x220, 16).getRequestData());
	}
}
