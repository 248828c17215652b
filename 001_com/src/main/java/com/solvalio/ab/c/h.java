package com.solvalio.ab.c;

import com.solvalio.preflight.profiles.PDFX32003;
import com.solvalio.preflight.profiles.StandardProfile;

/**
 * PDF/X-3:2003, verified.
 */
public class h extends StandardProfile {

	public h() {
		super(new PDFX32003());
	}
}
