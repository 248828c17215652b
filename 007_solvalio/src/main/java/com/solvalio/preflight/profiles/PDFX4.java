package com.solvalio.preflight.profiles;

import com.solvalio.pdfPreflight.profiles.ConversionOptions;
import com.solvalio.pdfPreflight.profiles.ConversionProfile;
import com.solvalio.pdfPreflight.profiles.Profile;
import com.solvalio.preflight.rules.AbstractRule;
import com.solvalio.v.h.c.c.content.ExtGStateRule;
import com.solvalio.v.h.c.c.content.OutputIntentRule;

/**
 * Converts a document to PDF/X-4 with the preflight rules the tree has for it: one output intent profile and no
 * transfer functions in the graphics states. Signatures are kept: a signed document is refused
 * rather than stripped.
 */
public class PDFX4 extends Profile implements ConversionProfile {

	public PDFX4() {
		super("PDF/X-4", new AbstractRule[] { OutputIntentRule.INSTANCE, ExtGStateRule.INSTANCE }, new ConversionOptions(true, false)); //$NON-NLS-1$
	}
}
