package com.solvalio.pdfPreflight.profiles;

import com.solvalio.preflight.rules.AbstractRule;
import com.solvalio.v.h.c.c.content.ExtGStateRule;
import com.solvalio.v.h.c.c.content.OutputIntentRule;

/**
 * Verifies a document against PDF/A-1b: one output intent profile that parses as ICC below
 * version 4, and no transfer functions in the pages' graphics states.
 */
public class PDFA_1_B_Verification extends Profile implements VerificationProfile {

	public PDFA_1_B_Verification() {
		super("PDF/A-1b Verification", new AbstractRule[] { OutputIntentRule.INSTANCE, ExtGStateRule.INSTANCE }, null); //$NON-NLS-1$
	}
}
