package com.solvalio.preflight.profiles;

import com.solvalio.pdfPreflight.profiles.ConversionOptions;
import com.solvalio.pdfPreflight.profiles.ConversionProfile;
import com.solvalio.pdfPreflight.profiles.Profile;
import com.solvalio.preflight.rules.AbstractRule;
import com.solvalio.v.h.c.c.content.ExtGStateRule;
import com.solvalio.v.h.c.c.content.OutputIntentRule;

/**
 * Converts a document to PDF/A-1a with the preflight rules the tree has for it: one output intent profile and no
 * transfer functions in the graphics states. Signatures are kept: a signed document is refused
 * rather than stripped.
 */
public class PDFA1A extends Profile implements ConversionProfile {

	public PDFA1A() {
		super("PDF/A-1a", new AbstractRule[] { OutputIntentRule.INSTANCE, ExtGStateRule.INSTANCE }, new ConversionOptions(true, false)); //$NON-NLS-1$
	}
}
