package com.solvalio.ab.c;

import com.solvalio.preflight.profiles.PDFX4;
import com.solvalio.preflight.profiles.StandardProfile;

/**
 * PDF/X-4, verified.
 */
public class cb extends StandardProfile {

	public cb() {
		super(new PDFX4());
	}
}
