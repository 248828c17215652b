package com.solvalio.ab.c;

import com.solvalio.preflight.profiles.PdfXOneProfile;

/**
 * PDF/X-1a:2001, verified.
 */
public class t extends PdfXOneProfile {

	public t() {
		super();
	}
}
