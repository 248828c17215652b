package com.solvalio.viewer.document;

import com.solvalio.pdf.dom.IPDFDocument;

/**
 * Gives a document the viewer's licence state before it is used.
 */
public class LicenseApplier {

	private LicenseApplier() {
	}

	/**
	 * A document keeps the licence state of the PDF library. The library's key check refuses
	 * every key, so no state unlocks a document: it stays in the library's demo mode whatever the
	 * viewer's state is.
	 */
	public static void apply(IPDFDocument doc, int licenseState) {
	}
}
