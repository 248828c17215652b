/*
 * Makes a verification profile by handing a new engine PDFX1A2003 profile to the StandardProfile
 * constructor.
 */
package com.solvalio.ab.c;

import com.solvalio.preflight.profiles.PDFX1A2003;
import com.solvalio.preflight.profiles.StandardProfile;

/**
 * PDF/X-1a:2003, verified.
 */
public class PdfX1a2003VerificationProfile extends StandardProfile {

	public PdfX1a2003VerificationProfile() {
		super(new PDFX1A2003());
	}
}
