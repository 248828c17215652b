/*
 * Makes a verification profile by handing a new engine PDFX4 profile to StandardProfile's
 * constructor.
 */
package com.solvalio.ab.c;

import com.solvalio.preflight.profiles.PDFX4;
import com.solvalio.preflight.profiles.StandardProfile;

/**
 * PDF/X-4, verified.
 */
public class PdfX4VerificationProfile extends StandardProfile {

	public PdfX4VerificationProfile() {
		super(new PDFX4());
	}
}
