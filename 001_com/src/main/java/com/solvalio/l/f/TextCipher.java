package com.solvalio.l.f;

import com.solvalio.pdfStudio.util.TripleDesCipher;

/**
 * Encrypts short texts kept in the settings and preferences (trial and demo dates, passwords) with
 * a named key, as TripleDesCipher does. Null or empty text, and text that cannot be decrypted with
 * the key (never encrypted, or changed), give null.
 */
public class TextCipher {

	private TextCipher() {
	}

	public static String encrypt(String key, String text) {
		try {
			return TripleDesCipher.encrypt(text, key);
		} catch (Exception x) {
			return null;
		}
	}

	public static String decrypt(String key, String text) {
		try {
			return TripleDesCipher.decrypt(text, key);
		} catch (Exception x) {
			return null;
		}
	}
}
