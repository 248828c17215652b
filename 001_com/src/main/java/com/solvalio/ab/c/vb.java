package com.solvalio.ab.c;

import com.solvalio.preflight.profiles.PdfA2bProfile;

/**
 * PDF/A-2b, verified.
 */
public class vb extends PdfA2bProfile {

	public vb() {
		super();
	}
}
