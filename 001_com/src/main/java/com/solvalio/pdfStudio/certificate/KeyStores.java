package com.solvalio.pdfStudio.certificate;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * Reads the key store files of trusted certificates.
 */
public class KeyStores {

	/**
	 * The key store saved in the file with this password, in the platform's default key store
	 * format (which also reads JKS files).
	 */
	public static KeyStore load(File file, char[] password) throws IOException, GeneralSecurityException {
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(file)) {
			keyStore.load(in, password);
		}
		return keyStore;
	}
}
