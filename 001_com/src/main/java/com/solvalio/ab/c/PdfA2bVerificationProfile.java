/*
 * A verification profile built by the engine's PdfA2bProfile no-argument constructor, with nothing
 * added.
 */
package com.solvalio.ab.c;

import com.solvalio.preflight.profiles.PdfA2bProfile;

/**
 * PDF/A-2b, verified.
 */
public class PdfA2bVerificationProfile extends PdfA2bProfile {

	public PdfA2bVerificationProfile() {
		super();
	}
}
