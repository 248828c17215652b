/*
 * A verification profile built by the engine's PdfXTwoProfile no-argument constructor, unchanged.
 */
package com.solvalio.ab.c;

import com.solvalio.preflight.profiles.PdfXTwoProfile;

/**
 * PDF/X-3:2002, verified.
 */
public class PdfX32002VerificationProfile extends PdfXTwoProfile {

	public PdfX32002VerificationProfile() {
		super();
	}
}
