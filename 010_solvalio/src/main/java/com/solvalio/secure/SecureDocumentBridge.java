package com.solvalio.secure;

/**
 * This is here to bridge usage of the setLicenseState method between packages.
 */
public class SecureDocumentBridge {

	/**
	 * Passes the license state on to SecureDocument
	 */
	public static void setLicenseState(int licenseState) {
		// Public, so packages outside com.solvalio.secure can set the package-private static state.
		SecureDocument.setLicenseState(licenseState);
	}
}
