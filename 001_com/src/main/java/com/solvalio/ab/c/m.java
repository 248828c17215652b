package com.solvalio.ab.c;

import com.solvalio.preflight.profiles.PDFA1A;
import com.solvalio.preflight.profiles.StandardProfile;

/**
 * PDF/A-1a, verified.
 */
public class m extends StandardProfile {

	public m() {
		super(new PDFA1A());
	}
}
