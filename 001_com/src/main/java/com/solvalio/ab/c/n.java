package com.solvalio.ab.c;

import com.solvalio.preflight.profiles.PDFX1A2003;
import com.solvalio.preflight.profiles.StandardProfile;

/**
 * PDF/X-1a:2003, verified.
 */
public class n extends StandardProfile {

	public n() {
		super(new PDFX1A2003());
	}
}
