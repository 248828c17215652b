/*
 * Makes a verification profile by handing a new engine PDFX32003 profile to the StandardProfile
 * constructor.
 */
package com.solvalio.ab.c;

import com.solvalio.preflight.profiles.PDFX32003;
import com.solvalio.preflight.profiles.StandardProfile;

/**
 * PDF/X-3:2003, verified.
 */
public class PdfX32003VerificationProfile extends StandardProfile {

	public PdfX32003VerificationProfile() {
		super(new PDFX32003());
	}
}
