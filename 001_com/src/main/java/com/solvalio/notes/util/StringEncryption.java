package com.solvalio.notes.util;

import com.solvalio.pdfStudio.util.TripleDesCipher;

/**
 * Passwords kept in settings files, encrypted with a seed: the text as TripleDesCipher gives it.
 * Null or empty text stays null.
 */
public class StringEncryption {

	public static String encrypt(String seed, String text) {
		try {
			return TripleDesCipher.encrypt(text, seed);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decrypt(String seed, String text) {
		try {
			return TripleDesCipher.decrypt(text, seed);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
