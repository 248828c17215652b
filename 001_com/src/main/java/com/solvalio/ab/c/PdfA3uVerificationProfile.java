/*
 * A verification profile built by the engine's PdfA3uProfile no-argument constructor, with nothing
 * added.
 */
package com.solvalio.ab.c;

import com.solvalio.preflight.profiles.PdfA3uProfile;

/**
 * PDF/A-3u, verified.
 */
public class PdfA3uVerificationProfile extends PdfA3uProfile {

	public PdfA3uVerificationProfile() {
		super();
	}
}
