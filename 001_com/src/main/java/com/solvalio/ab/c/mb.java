package com.solvalio.ab.c;

import com.solvalio.preflight.profiles.PdfA3bProfile;

/**
 * PDF/A-3b, verified.
 */
public class mb extends PdfA3bProfile {

	public mb() {
		super();
	}
}
