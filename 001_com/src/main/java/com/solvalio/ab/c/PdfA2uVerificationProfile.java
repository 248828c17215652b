/*
 * A verification profile built by the engine's PdfA2uProfile no-argument constructor, with nothing
 * added.
 */
package com.solvalio.ab.c;

import com.solvalio.preflight.profiles.PdfA2uProfile;

/**
 * PDF/A-2u, verified.
 */
public class PdfA2uVerificationProfile extends PdfA2uProfile {

	public PdfA2uVerificationProfile() {
		super();
	}
}
