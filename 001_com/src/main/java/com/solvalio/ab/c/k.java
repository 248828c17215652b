package com.solvalio.ab.c;

import com.solvalio.preflight.profiles.PdfA1bProfile;

/**
 * PDF/A-1b, verified against the one profile alone.
 */
public class k extends PdfA1bProfile {

	public k() {
		super();
	}
}
