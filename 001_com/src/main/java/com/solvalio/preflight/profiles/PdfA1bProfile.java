package com.solvalio.preflight.profiles;

/**
 * PDF/A-1b: verified with the preflight engine's rules; the editor converts documents to it.
 */
public class PdfA1bProfile extends VerifiableProfile {

	public PdfA1bProfile() {
		super(new PDFA1B());
	}
}
