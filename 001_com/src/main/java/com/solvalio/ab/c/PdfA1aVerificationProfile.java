/*
 * Makes a verification profile by handing a new engine PDFA1A profile to StandardProfile's
 * constructor.
 */
package com.solvalio.ab.c;

import com.solvalio.preflight.profiles.PDFA1A;
import com.solvalio.preflight.profiles.StandardProfile;

/**
 * PDF/A-1a, verified.
 */
public class PdfA1aVerificationProfile extends StandardProfile {

	public PdfA1aVerificationProfile() {
		super(new PDFA1A());
	}
}
