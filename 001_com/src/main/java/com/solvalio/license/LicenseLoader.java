package com.solvalio.license;

import java.io.IOException;
import java.io.InputStream;

import com.solvalio.pdf.LicenseException;

/**
 * Loads a licence file for the viewers. The tree holds no licence scheme, so every licence is
 * refused: nothing is read into a key and the viewers stay unregistered.
 */
public class LicenseLoader {

	private LicenseLoader() {
	}

	public static void load(InputStream in) throws LicenseException {
		throw new LicenseException("Invalid license.");
	}

	public static void loadFile(String fileName) throws LicenseException, IOException {
		throw new LicenseException("Invalid license.");
	}
}
