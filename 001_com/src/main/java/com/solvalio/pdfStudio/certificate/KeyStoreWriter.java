package com.solvalio.pdfStudio.certificate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * Saves a key store to a file, protected with the password.
 */
public class KeyStoreWriter {

	public static void write(KeyStore keyStore, File file, char[] password) throws IOException, GeneralSecurityException {
		try (OutputStream out = new FileOutputStream(file)) {
			keyStore.store(out, password != null ? password : new char[0]);
		}
	}
}
