/*
 * encrypt and decrypt derive the key in the same way, so text encrypted with one key string
 * decrypts only with a key string whose first 24 UTF-8 bytes, zero-padded, are the same.
 */
package com.solvalio.pdfStudio.util;

import com.solvalio.pdf.dialogs.Base64Encoder;
import com.solvalio.pdf.dialogs.ColorUtil;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * DESede with a key made from the key string's UTF-8 bytes, fitted to 24 bytes. Cipher text is
 * carried as Base64 text.
 */
public class TripleDesCipher {
	private static final String ENCODING = "UTF8"; //$NON-NLS-1$
	private static final String ALGORITHM = "DESede"; //$NON-NLS-1$

	public static String encrypt(String text, String key) throws Exception {
		// Null or empty text returns null without touching the key.
		if (ColorUtil.isEmpty(text)) {
			return null;
		}
		
		byte[] keyBytes = key.getBytes(ENCODING);
		keyBytes = padKey(keyBytes, 24);

		DESedeKeySpec deSpec = new DESedeKeySpec(keyBytes);
		SecretKey secretKey = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(deSpec);
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey);

		// Cipher.getInstance("DESede") without a mode or padding uses the provider's defaults, and
		// decrypt relies on the same defaults.
		byte[] hash = cipher.doFinal(text.getBytes(ENCODING));
		return Base64Encoder.encode(hash, true);
	}

	public static String decrypt(String text, String key) throws Exception {
		if (ColorUtil.isEmpty(text)) {
			return null;
		}
		
		byte[] keyBytes = key.getBytes(ENCODING);
		keyBytes = padKey(keyBytes, 24);

		DESedeKeySpec deSpec = new DESedeKeySpec(keyBytes);
		SecretKey secretKey = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(deSpec);
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, secretKey);

		// The Base64 text is decoded from its UTF-8 bytes before decryption, and the plain bytes
		// are read back as UTF-8.
		byte[] hash = cipher.doFinal(Base64Encoder.decode(text.getBytes(ENCODING)));
		return new String(hash, ENCODING);
	}

	/**
	 * Copies at most maxLength bytes and leaves the rest zero, which meets DESedeKeySpec's 24-byte
	 * minimum. A 10-byte key gets bytes 10 to 23 set to zero. A 30-byte key loses bytes 24 to 29,
	 * so keys that differ only after byte 24 act as the same key.
	 */
	private static byte[] padKey(byte[] key, int maxLength) {
		byte[] ret = new byte[maxLength];
		System.arraycopy(key, 0, ret, 0, Math.min(key.length, maxLength));
		return ret;
	}
}
