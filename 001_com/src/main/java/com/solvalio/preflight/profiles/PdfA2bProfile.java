package com.solvalio.preflight.profiles;

/**
 * PDF/A-2b: verified with the preflight engine's rules; the editor converts documents to it.
 */
public class PdfA2bProfile extends VerifiableProfile {

	public PdfA2bProfile() {
		super(new PDFA2B());
	}
}
