package com.solvalio.ab.c;

import com.solvalio.preflight.profiles.PdfA3uProfile;

/**
 * PDF/A-3u, verified.
 */
public class sb extends PdfA3uProfile {

	public sb() {
		super();
	}
}
