/*
 * Stand-in for the PDFNet conversion SDK, which no registry serves. The SDK is not installed on
 * this system: set-up calls are accepted and change nothing, and no version can be reported.
 */
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;

public class PDFNet {
	static final String NOT_AVAILABLE = "The PDFNet SDK is not available on this system";

	public static void initialize(String licenseKey) {
	}

	public static void terminate() {
	}

	public static void addResourceSearchPath(String path) {
	}

	public static void setColorManagement(int type) {
	}

	public static String getVersionString() throws PDFNetException {
		throw new PDFNetException(NOT_AVAILABLE);
	}
}
