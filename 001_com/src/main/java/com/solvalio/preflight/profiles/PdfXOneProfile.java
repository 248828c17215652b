package com.solvalio.preflight.profiles;

/**
 * PDF/X-1a:2001: verified with the preflight engine's rules; the editor converts documents to it.
 */
public class PdfXOneProfile extends VerifiableProfile {

	public PdfXOneProfile() {
		super(new PDFX1A2001());
	}
}
