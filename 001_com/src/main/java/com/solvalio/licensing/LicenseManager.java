package com.solvalio.licensing;

import com.solvalio.pdf.LicenseException;
import com.solvalio.support.ErrorReporter;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads licence files. A licence holds a key, and it is accepted only when the key gate accepts
 * that key.
 */
public class LicenseManager {

	/**
	 * The product passed to the key gate: the loader serves every product, the key names its own.
	 */
	private static final byte ANY_PRODUCT = 0;

	private LicenseManager() {
	}

	private static java.util.function.Consumer<LicenseException> licenseHandler;

	/**
	 * Sets the handler told of each licence the loader refuses, before the refusal is thrown.
	 */
	public static void setLicenseHandler(java.util.function.Consumer<LicenseException> handler) {
		licenseHandler = handler;
	}

	private static LicenseException refused(String message) {
		LicenseException e = new LicenseException(message);
		if (licenseHandler != null)
			licenseHandler.accept(e);
		return e;
	}

	/**
	 * Reads a licence from the stream and checks its key.
	 * 
	 * @throws LicenseException
	 *             if the licence cannot be read, is empty or its key is refused.
	 */
	public static void loadLicense(InputStream in) throws LicenseException {
		String key;
		try {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0)
				data.write(buffer, 0, n);
			key = new String(data.toByteArray(), "UTF-8").trim(); //$NON-NLS-1$
		} catch (IOException e) {
			throw new LicenseException("The licence could not be read: " + e.getMessage()); //$NON-NLS-1$
		}

		if (key.isEmpty())
			throw refused("The licence is empty."); //$NON-NLS-1$
		if (!ErrorReporter.validateKey(key, ANY_PRODUCT))
			throw refused("The licence is not valid."); //$NON-NLS-1$
	}

	/**
	 * Reads a licence from the file and checks its key.
	 */
	public static void loadLicenseFile(String licenseFile) throws LicenseException, IOException {
		InputStream in = new FileInputStream(licenseFile);
		try {
			loadLicense(in);
		} finally {
			in.close();
		}
	}
}
