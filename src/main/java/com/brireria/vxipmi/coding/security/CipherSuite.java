package com.brireria.vxipmi.coding.security;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * An RMCP+ cipher suite: its id and its authentication, integrity and confidentiality algorithms,
 * numbered as {@link SecurityConstants} numbers them, and the work each algorithm does.
 */
public class CipherSuite {

	private static final int AES_BLOCK = 16;

	private final byte id;
	private final byte authenticationAlgorithm;
	private final byte integrityAlgorithm;
	private final byte confidentialityAlgorithm;

	public CipherSuite(byte id, byte authenticationAlgorithm, byte integrityAlgorithm,
			byte confidentialityAlgorithm) {
		this.id = id;
		this.authenticationAlgorithm = authenticationAlgorithm;
		this.integrityAlgorithm = integrityAlgorithm;
		this.confidentialityAlgorithm = confidentialityAlgorithm;
	}

	public byte getId() {
		return id;
	}

	public byte getAuthenticationAlgorithm() {
		return authenticationAlgorithm;
	}

	public byte getIntegrityAlgorithm() {
		return integrityAlgorithm;
	}

	public byte getConfidentialityAlgorithm() {
		return confidentialityAlgorithm;
	}

	/**
	 * Parses the records of Get Channel Cipher Suites: C0 and the suite id start a suite, then
	 * the algorithm bytes tagged 00 (authentication), 40 (integrity) and 80 (confidentiality).
	 * OEM suites (C1, id and 3 bytes of IANA) are skipped.
	 */
	public static List<CipherSuite> getCipherSuites(byte[] records) {
		List<CipherSuite> result = new ArrayList<CipherSuite>();
		int i = 0;
		// A suite needs at least its start byte and its id, so a single trailing byte is ignored.
		while (i + 1 < records.length) {
			boolean oem = (records[i] & 0xFF) == 0xC1;
			byte id = records[i + 1];
			// OEM records carry C1, the id and 3 IANA bytes, so 5 bytes are skipped instead of 2.
			i += oem ? 5 : 2;
			byte[] algorithms = new byte[3];
			// Algorithm bytes run until the next byte whose top two bits are 11, which starts the
			// next suite.
			while (i < records.length && (records[i] & 0xC0) != 0xC0) {
				// The top two bits pick the slot and the low 6 bits give the number: 0x41 sets
				// integrity to 1. An algorithm that is not listed stays 0, and a repeated tag
				// keeps the last value.
				algorithms[(records[i] & 0xC0) >> 6] = (byte) (records[i] & 0x3F);
				i++;
			}
			if (!oem) {
				result.add(new CipherSuite(id, algorithms[0], algorithms[1], algorithms[2]));
			}
		}
		return result;
	}

	/**
	 * Fails for the confidentiality algorithms that are not implemented.
	 */
	public void checkSupported() {
		// Rejects the suite before any session work, so xRC4 suites fail early with this message.
		if (confidentialityAlgorithm == SecurityConstants.caXRc4_128
				|| confidentialityAlgorithm == SecurityConstants.caXRc4_40) {
			throw new IllegalArgumentException("Cipher suite " + id
					+ ": xRC4 confidentiality is not supported");
		}
	}

	/**
	 * HMAC of the RAKP authentication algorithm over the joined parts; empty for RAKP-none.
	 */
	public byte[] authenticationCode(byte[] key, byte[]... parts) {
		switch (authenticationAlgorithm) {
		case SecurityConstants.aaRakpHmacSha1:
			return hmac("HmacSHA1", key, parts);
		case SecurityConstants.aaRakpHmacMd5:
			return hmac("HmacMD5", key, parts);
		case SecurityConstants.aaRakpHmacSha256:
			return hmac("HmacSHA256", key, parts);
		default:
			// RAKP-none and any unknown number both give an empty code.
			return new byte[0];
		}
	}

	/**
	 * Length of the RAKP 4 integrity check value.
	 */
	public int getIntegrityCheckLength() {
		switch (authenticationAlgorithm) {
		case SecurityConstants.aaRakpHmacSha1:
			// HMAC-SHA1 is cut to 12 bytes. MD5 and SHA256 use 16 bytes, and RAKP-none has no
			// check value.
			return 12;
		case SecurityConstants.aaRakpNone:
			return 0;
		default:
			return 16;
		}
	}

	/**
	 * AuthCode of an RMCP+ packet; empty when the suite has no integrity algorithm. The SHA
	 * algorithms are keyed with K1, the MD5 ones with the user key.
	 *
	 * @param k1
	 *            session integrity key
	 * @param password
	 *            user key (password padded to 20 bytes)
	 * @param data
	 *            packet from the authentication type through the next header
	 */
	public byte[] integrityCode(byte[] k1, byte[] password, byte[] data) {
		switch (integrityAlgorithm) {
		case SecurityConstants.iaHmacSha1_96:
			// HMAC-SHA1 gives 20 bytes; the first 12 are kept.
			return Arrays.copyOf(hmac("HmacSHA1", k1, data), 12);
		case SecurityConstants.iaHmacMd5_128:
			return hmac("HmacMD5", password, data);
		case SecurityConstants.iaMd5_128:
			try {
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				md5.update(password);
				md5.update(data);
				// digest(password) adds the key once more before finishing, so the result is
				// MD5(password + data + password).
				return md5.digest(password);
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
		case SecurityConstants.iaHmacSha256_128:
			// HMAC-SHA256 gives 32 bytes; the first 16 are kept.
			return Arrays.copyOf(hmac("HmacSHA256", k1, data), 16);
		default:
			return new byte[0];
		}
	}

	/**
	 * Encrypts an IPMI payload as the confidentiality algorithm says: AES-CBC-128 gives a random
	 * IV, then the payload, pad bytes 01 02 .. N and N, encrypted with the first 16 bytes of K2.
	 */
	public byte[] encrypt(byte[] k2, byte[] payload) {
		// Any algorithm other than AES-CBC-128 sends the payload as it is.
		if (confidentialityAlgorithm != SecurityConstants.caAesCbc128) {
			return payload;
		}
		// The pad makes payload, pad bytes and the pad-length byte a whole number of blocks. For a
		// 20-byte payload, (16 - 21 % 16) % 16 = 11, and 20 + 11 + 1 = 32. For a 15-byte payload
		// the pad is 0 and only the length byte is added.
		int pad = (AES_BLOCK - (payload.length + 1) % AES_BLOCK) % AES_BLOCK;
		byte[] plain = Arrays.copyOf(payload, payload.length + pad + 1);
		for (int i = 1; i <= pad; i++) {
			plain[payload.length + i - 1] = (byte) i;
		}
		plain[plain.length - 1] = (byte) pad;
		byte[] iv = new byte[AES_BLOCK];
		// Each call draws a new IV, so the same payload never encrypts the same way twice.
		new java.security.SecureRandom().nextBytes(iv);
		byte[] encrypted = aes(Cipher.ENCRYPT_MODE, k2, iv, plain, 0, plain.length);
		// The result is the IV followed by the ciphertext; decrypt reads it back in that order.
		byte[] result = Arrays.copyOf(iv, AES_BLOCK + encrypted.length);
		System.arraycopy(encrypted, 0, result, AES_BLOCK, encrypted.length);
		return result;
	}

	/**
	 * Reverses {@link #encrypt(byte[], byte[])}.
	 */
	public byte[] decrypt(byte[] k2, byte[] payload) {
		if (confidentialityAlgorithm != SecurityConstants.caAesCbc128) {
			return payload;
		}
		// The payload must be a 16-byte IV followed by whole blocks, since the cipher runs with
		// NoPadding.
		byte[] iv = Arrays.copyOf(payload, AES_BLOCK);
		byte[] plain = aes(Cipher.DECRYPT_MODE, k2, iv, payload, AES_BLOCK,
				payload.length - AES_BLOCK);
		// The last plain byte is the pad length. The pad bytes before it are dropped but not
		// checked.
		int pad = plain[plain.length - 1] & 0xFF;
		return Arrays.copyOf(plain, plain.length - pad - 1);
	}

	private static byte[] aes(int mode, byte[] k2, byte[] iv, byte[] data, int offset,
			int length) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			// Only the first 16 bytes of k2 are the key, so k2 must hold at least 16 bytes.
			cipher.init(mode, new SecretKeySpec(k2, 0, AES_BLOCK, "AES"),
					new IvParameterSpec(iv));
			return cipher.doFinal(data, offset, length);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] hmac(String algorithm, byte[] key, byte[]... parts) {
		try {
			Mac mac = Mac.getInstance(algorithm);
			mac.init(new SecretKeySpec(key, algorithm));
			// Feeding the parts in order gives the same MAC as one call over their concatenation.
			for (byte[] part : parts) {
				mac.update(part);
			}
			return mac.doFinal();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return "CipherSuite " + id + " (" + authenticationAlgorithm + ", " + integrityAlgorithm
				+ ", " + confidentialityAlgorithm + ")";
	}
}
