package com.solvalio.ab.c;

import com.solvalio.preflight.profiles.PDFUA;
import com.solvalio.preflight.profiles.StandardProfile;

/**
 * PDF/UA, verified.
 */
public class c extends StandardProfile {

	public c() {
		super(new PDFUA());
	}
}
