package com.solvalio.ab.c;

import com.solvalio.preflight.profiles.PdfA1bProfile;

/**
 * PDF/A-1b, verified against the one profile alone.
 */
public class PdfA1bVerificationProfile extends PdfA1bProfile {

	public PdfA1bVerificationProfile() {
		super();
	}
}
