package com.solvalio.preflight.profiles;

/**
 * PDF/X-3:2002: verified with the preflight engine's rules; the editor converts documents to it.
 */
public class PdfXTwoProfile extends VerifiableProfile {

	public PdfXTwoProfile() {
		super(new PDFX32002());
	}
}
