/*
 * Decodes the reservation id once, at construction, from the first two answer bytes;
 * getReservationId then returns that stored value.
 */
package com.brireria.vxipmi.coding.commands.sdr;

import com.brireria.vxipmi.coding.commands.ResponseData;
import com.brireria.vxipmi.common.TypeConverter;

/**
 * Answer to {@link ReserveSdrRepository}.
 */
public class ReserveSdrRepositoryResponseData implements ResponseData {

	private final int reservationId;

	ReserveSdrRepositoryResponseData(byte[] data) {
		reservationId = (int) TypeConverter.littleEndianToLong(data, 0, 2);
	}

	public int getReservationId() {
		return reservationId;
	}
}
