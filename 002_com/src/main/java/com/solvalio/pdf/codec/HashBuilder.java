package com.solvalio.pdf.codec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest built up piece by piece, as the key derivations of the standard security handler
 * need it.
 */
public class HashBuilder {

	private final MessageDigest md5;

	public HashBuilder() {
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public void update(byte[] data) {
		md5.update(data);
	}

	public void update(byte[] data, int offset, int length) {
		md5.update(data, offset, length);
	}

	public void updateByte(byte b) {
		md5.update(b);
	}

	/**
	 * Adds the count low-order bytes of value, low-order byte first.
	 */
	public void updateLowBytes(int value, int count) {
		for (int i = 0; i < count; i++) {
			md5.update((byte) (value >> (8 * i)));
		}
	}

	public byte[] digest() {
		return md5.digest();
	}
}
