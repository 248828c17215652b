package com.solvalio.pdfPreflight.profiles;

import com.solvalio.preflight.rules.AbstractRule;
import com.solvalio.v.h.c.c.content.ExtGStateRule;
import com.solvalio.v.h.c.c.content.FormXObjectRule;
import com.solvalio.v.h.c.c.content.ImageRule;
import com.solvalio.v.h.c.c.content.OutputIntentPresenceRule;
import com.solvalio.v.h.c.c.content.OutputIntentRule;
import com.solvalio.v.h.c.c.content.PostScriptXObjectRule;
import com.solvalio.v.h.c.c.fonts.FontEmbeddingRule;
import com.solvalio.v.h.c.c.metadata.XmpMetadataRule;

/**
 * Verifies a document against PDF/A-1b: one output intent profile that parses as ICC below
 * version 4, a PDF/A output intent wherever device colour is used, embedded fonts, the XMP
 * metadata with its PDF/A identification, no transfer functions in the pages' graphics states,
 * and the image, form and PostScript XObject rules.
 */
public class PDFA_1_B_Verification extends Profile implements PDFA_1_Profile, PDFA_VerificationProfile {

	public PDFA_1_B_Verification() {
		super("PDF/A-1b Verification", new AbstractRule[] { OutputIntentRule.INSTANCE, OutputIntentPresenceRule.INSTANCE, FontEmbeddingRule.INSTANCE, XmpMetadataRule.INSTANCE, ExtGStateRule.INSTANCE, ImageRule.INSTANCE, FormXObjectRule.INSTANCE, PostScriptXObjectRule.INSTANCE }, null); //$NON-NLS-1$
	}

	public String getVersionIdentifier() {
		return "1"; //$NON-NLS-1$
	}

	public String getConformanceLevel() {
		return "B"; //$NON-NLS-1$
	}

	public boolean acceptsAnyVersionAndConformanceTags() {
		return false;
	}
}
