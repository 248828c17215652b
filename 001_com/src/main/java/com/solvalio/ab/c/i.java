package com.solvalio.ab.c;

import com.solvalio.preflight.profiles.PdfXTwoProfile;

/**
 * PDF/X-3:2002, verified.
 */
public class i extends PdfXTwoProfile {

	public i() {
		super();
	}
}
