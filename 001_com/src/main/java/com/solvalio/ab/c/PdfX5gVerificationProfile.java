/*
 * Makes a verification profile by handing a new engine PDFX5G profile to StandardProfile's
 * constructor.
 */
package com.solvalio.ab.c;

import com.solvalio.preflight.profiles.PDFX5G;
import com.solvalio.preflight.profiles.StandardProfile;

/**
 * PDF/X-5g, verified.
 */
public class PdfX5gVerificationProfile extends StandardProfile {

	public PdfX5gVerificationProfile() {
		super(new PDFX5G());
	}
}
