package com.solvalio.preflight.profiles;

/**
 * PDF/A-3b: verified with the preflight engine's rules; the editor converts documents to it.
 */
public class PdfA3bProfile extends VerifiableProfile {

	public PdfA3bProfile() {
		super(new PDFA3B());
	}
}
