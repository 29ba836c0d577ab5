/*
 * Groups byte codes for three algorithm families used by the security layer, each family starting
 * with a None value of 0x00. The same byte value means different things in different families, so
 * a code only makes sense together with its group.
 */
package com.brireria.vxipmi.coding.security;

/**
 * Class containing constants used in security layer.
 * 
 */
public final class SecurityConstants {

	public static final byte aaRakpNone = (byte) 0x00;
	public static final byte aaRakpHmacSha1 = (byte) 0x01;
	public static final byte aaRakpHmacMd5 = (byte) 0x02;
	public static final byte aaRakpHmacSha256 = (byte) 0x03;

	public static final byte iaNone = (byte) 0x00;
	public static final byte iaHmacSha1_96 = (byte) 0x01;
	public static final byte iaHmacMd5_128 = (byte) 0x02;
	public static final byte iaMd5_128 = (byte) 0x03;
	public static final byte iaHmacSha256_128 = (byte) 0x04;

	public static final byte caNone = (byte) 0x00;
	public static final byte caAesCbc128 = (byte) 0x01;
	public static final byte caXRc4_128 = (byte) 0x02;
	public static final byte caXRc4_40 = (byte) 0x03;

	private SecurityConstants() {
	}
}
