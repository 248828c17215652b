/*
 * Stand-in for the PDFNet conversion SDK, which no registry serves: the data extraction module is
 * not installed on this system, so form field detection fails with PDFNetException.
 */
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;

public class DataExtractionModule {

	public enum DataExtractionEngine {
		e_form
	}

	public static boolean isModuleAvailable(DataExtractionEngine engine) {
		return false;
	}

	public static void detectAndAddFormFieldsToPDF(PDFDoc doc) throws PDFNetException {
		throw new PDFNetException(PDFNet.NOT_AVAILABLE);
	}
}
