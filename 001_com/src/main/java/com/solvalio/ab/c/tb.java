package com.solvalio.ab.c;

import com.solvalio.preflight.profiles.PdfA2uProfile;

/**
 * PDF/A-2u, verified.
 */
public class tb extends PdfA2uProfile {

	public tb() {
		super();
	}
}
