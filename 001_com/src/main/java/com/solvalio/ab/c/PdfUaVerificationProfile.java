/*
 * Makes a verification profile by handing a new engine PDFUA profile to StandardProfile's
 * constructor.
 */
package com.solvalio.ab.c;

import com.solvalio.preflight.profiles.PDFUA;
import com.solvalio.preflight.profiles.StandardProfile;

/**
 * PDF/UA, verified.
 */
public class PdfUaVerificationProfile extends StandardProfile {

	public PdfUaVerificationProfile() {
		super(new PDFUA());
	}
}
