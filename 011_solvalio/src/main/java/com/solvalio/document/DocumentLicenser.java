package com.solvalio.document;

/**
 * Hands the licence state of a library on to the documents it opens. A document stays in demo mode
 * unless the state is the one the key check gives for an accepted key.
 */
public class DocumentLicenser {

	/**
	 * Sets the licence state of the document.
	 */
	public static void applyLicenseState(BaseDocument document, int licenseState) {
		document.setLicenseMode(licenseState);
	}

	/**
	 * @return true when the document runs in demo mode.
	 */
	public static boolean isDemo(BaseDocument document) {
		return document.isDemoMode();
	}
}
