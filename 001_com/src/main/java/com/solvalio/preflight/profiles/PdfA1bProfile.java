package com.solvalio.preflight.profiles;

/**
 * PDF/A-1b: verified with the preflight engine's rules; the editor converts documents to it.
 */
public class PdfA1bProfile extends VerifiableProfile implements com.solvalio.pdfPreflight.profiles.PDFA_1_Profile {

	public PdfA1bProfile() {
		super(new PDFA1B());
	}

	public String getVersionIdentifier() {
		return "1";
	}

	public String getConformanceLevel() {
		return "B";
	}
}
