/*
 * Makes a verification profile by handing a new engine PDFX5GP profile to the StandardProfile
 * constructor.
 */
package com.solvalio.ab.c;

import com.solvalio.preflight.profiles.PDFX5GP;
import com.solvalio.preflight.profiles.StandardProfile;

/**
 * PDF/X-5pg, verified.
 */
public class PdfX5pgVerificationProfile extends StandardProfile {

	public PdfX5pgVerificationProfile() {
		super(new PDFX5GP());
	}
}
