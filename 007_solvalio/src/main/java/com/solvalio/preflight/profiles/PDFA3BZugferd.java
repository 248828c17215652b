package com.solvalio.preflight.profiles;

import com.solvalio.pdfPreflight.profiles.ConversionOptions;
import com.solvalio.pdfPreflight.profiles.ConversionProfile;
import com.solvalio.pdfPreflight.profiles.Profile;
import com.solvalio.preflight.rules.AbstractRule;
import com.solvalio.v.h.c.c.content.ExtGStateRule;
import com.solvalio.v.h.c.c.content.OutputIntentRule;
import com.solvalio.v.j.d.c.embeddedfiles.ZugferdInvoiceRule;

/**
 * Converts a ZUGFeRD invoice to PDF/A-3b with the preflight rules the tree has for it: one output intent profile and no
 * transfer functions in the graphics states. Signatures are kept: a signed document is refused
 * rather than stripped.
 */
public class PDFA3BZugferd extends Profile implements ConversionProfile {

	public PDFA3BZugferd() {
		super("PDF/A-3b ZUGFeRD", new AbstractRule[] { OutputIntentRule.INSTANCE, ExtGStateRule.INSTANCE, new ZugferdInvoiceRule() }, new ConversionOptions(true, false)); //$NON-NLS-1$
	}
}
