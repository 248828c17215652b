/*
 * Stand-in for the PDFNet conversion SDK, which no registry serves. PDF/A conversion needs the
 * SDK, so creating a compliance check fails with PDFNetException.
 */
package com.pdftron.pdf.pdfa;

import com.pdftron.common.PDFNetException;

public class PDFACompliance {
	private static final String NOT_AVAILABLE = "PDF/A conversion is not available on this system";

	public PDFACompliance(boolean convert, String path, String password, int conformance, Object options, int maxReferences)
			throws PDFNetException {
		throw new PDFNetException(NOT_AVAILABLE);
	}

	public void saveAs(String path, boolean linearize) throws PDFNetException {
		throw new PDFNetException(NOT_AVAILABLE);
	}

	public void destroy() {
	}

	public int getErrorCount() throws PDFNetException {
		throw new PDFNetException(NOT_AVAILABLE);
	}

	public int getError(int index) throws PDFNetException {
		throw new PDFNetException(NOT_AVAILABLE);
	}

	public int getRefObjCount(int errorId) throws PDFNetException {
		throw new PDFNetException(NOT_AVAILABLE);
	}

	public int getRefObj(int errorId, int index) throws PDFNetException {
		throw new PDFNetException(NOT_AVAILABLE);
	}

	public static String getPDFAErrorMessage(int errorId) {
		return NOT_AVAILABLE;
	}
}
