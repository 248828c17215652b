package com.solvalio.preflight.profiles;

/**
 * PDF/A-2u: verified with the preflight engine's rules; the editor converts documents to it.
 */
public class PdfA2uProfile extends VerifiableProfile {

	public PdfA2uProfile() {
		super(new PDFA2U());
	}
}
