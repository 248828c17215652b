/*
 * Stand-in for the bridge to the native OCR engine, which no registry serves: no engine is
 * installed here, so the bridge is never available and initializing it fails with OCRException.
 */
package com.solvalio.ocr;

import java.io.File;

public class OcrBridge {

	public static boolean isAvailable() {
		return false;
	}

	public static boolean isInitialized() {
		return false;
	}

	/**
	 * Where the engine would be installed: "ocr" in the user's home directory.
	 */
	public static String getDefaultLocation() {
		return new File(System.getProperty("user.home"), "ocr").getAbsolutePath(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static void initialize(String libraryPath, String dataPath) throws OCRException {
		throw new OCRException("No OCR engine is installed (" + dataPath + ")"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
