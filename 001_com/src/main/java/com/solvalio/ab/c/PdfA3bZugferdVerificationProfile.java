/*
 * Makes a verification profile by handing a new engine PDFA3BZugferd profile to the
 * StandardProfile constructor, adding no rules of its own.
 */
package com.solvalio.ab.c;

import com.solvalio.preflight.profiles.PDFA3BZugferd;
import com.solvalio.preflight.profiles.StandardProfile;

/**
 * PDF/A-3b with a ZUGFeRD invoice, verified.
 */
public class PdfA3bZugferdVerificationProfile extends StandardProfile {

	public PdfA3bZugferdVerificationProfile() {
		super(new PDFA3BZugferd());
	}
}
