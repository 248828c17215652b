/*
 * A verification profile built by the engine's PdfXOneProfile no-argument constructor, unchanged.
 */
package com.solvalio.ab.c;

import com.solvalio.preflight.profiles.PdfXOneProfile;

/**
 * PDF/X-1a:2001, verified.
 */
public class PdfX1a2001VerificationProfile extends PdfXOneProfile {

	public PdfX1a2001VerificationProfile() {
		super();
	}
}
