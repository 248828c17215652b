package com.solvalio.ab.c;

import com.solvalio.preflight.profiles.PDFX5G;
import com.solvalio.preflight.profiles.StandardProfile;

/**
 * PDF/X-5g, verified.
 */
public class xb extends StandardProfile {

	public xb() {
		super(new PDFX5G());
	}
}
