/*
 * Makes a verification profile by handing a new engine PDFX4P profile to StandardProfile's
 * constructor.
 */
package com.solvalio.ab.c;

import com.solvalio.preflight.profiles.PDFX4P;
import com.solvalio.preflight.profiles.StandardProfile;

/**
 * PDF/X-4p, verified.
 */
public class PdfX4pVerificationProfile extends StandardProfile {

	public PdfX4pVerificationProfile() {
		super(new PDFX4P());
	}
}
