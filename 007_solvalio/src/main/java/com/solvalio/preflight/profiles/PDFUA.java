package com.solvalio.preflight.profiles;

import com.solvalio.pdfPreflight.profiles.ConversionOptions;
import com.solvalio.pdfPreflight.profiles.ConversionProfile;
import com.solvalio.pdfPreflight.profiles.Profile;
import com.solvalio.preflight.rules.AbstractRule;

/**
 * PDF/UA. The tree has no rules for tagged structure yet, so the profile runs none and reports nothing.
 */
public class PDFUA extends Profile implements ConversionProfile {

	public PDFUA() {
		super("PDF/UA", new AbstractRule[] {  }, new ConversionOptions(true, false)); //$NON-NLS-1$
	}
}
