package com.brireria.vxipmi.coding.commands.sel;

import com.brireria.vxipmi.coding.commands.ResponseData;
import com.brireria.vxipmi.common.TypeConverter;

import java.util.Date;

/**
 * Answer to Get SEL Info: version, entries, free space, then the most recent addition time.
 */
public class GetSelInfoResponseData implements ResponseData {

	private final Date additionTimestamp;

	public GetSelInfoResponseData(byte[] data) {
		// Bytes 5..8, low byte first, are seconds since 1970. The long is multiplied by 1000 for
		// Date's milliseconds.
		additionTimestamp = new Date(TypeConverter.littleEndianToLong(data, 5, 4) * 1000);
	}

	public Date getAdditionTimestamp() {
		return additionTimestamp;
	}
}
