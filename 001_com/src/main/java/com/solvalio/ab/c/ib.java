package com.solvalio.ab.c;

import com.solvalio.preflight.profiles.PDFA3BZugferd;
import com.solvalio.preflight.profiles.StandardProfile;

/**
 * PDF/A-3b with a ZUGFeRD invoice, verified.
 */
public class ib extends StandardProfile {

	public ib() {
		super(new PDFA3BZugferd());
	}
}
