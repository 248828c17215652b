package com.solvalio.fields;

/**
 * This is here to bridge usage of the setLicenseState method between packages.
 */
public class FormFieldsBridge {

	/**
	 * Passes the license state on to FormDocument
	 */
	public static void setLicenseState(int licenseState) {
		// Public, so packages outside com.solvalio.fields can set the package-private static state.
		FormDocument.setLicenseState(licenseState);
	}
}
