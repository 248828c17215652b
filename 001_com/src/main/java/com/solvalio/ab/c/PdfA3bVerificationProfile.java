/*
 * A verification profile built by the engine's PdfA3bProfile no-argument constructor, with nothing
 * added.
 */
package com.solvalio.ab.c;

import com.solvalio.preflight.profiles.PdfA3bProfile;

/**
 * PDF/A-3b, verified.
 */
public class PdfA3bVerificationProfile extends PdfA3bProfile {

	public PdfA3bVerificationProfile() {
		super();
	}
}
