package com.solvalio.preflight.profiles;

/**
 * PDF/A-3u: verified with the preflight engine's rules; the editor converts documents to it.
 */
public class PdfA3uProfile extends VerifiableProfile {

	public PdfA3uProfile() {
		super(new PDFA3U());
	}
}
