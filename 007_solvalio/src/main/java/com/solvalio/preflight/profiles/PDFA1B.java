package com.solvalio.preflight.profiles;

import com.solvalio.pdfPreflight.profiles.ConversionOptions;
import com.solvalio.pdfPreflight.profiles.ConversionProfile;
import com.solvalio.pdfPreflight.profiles.PDFA_1_Profile;
import com.solvalio.pdfPreflight.profiles.Profile;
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
 * Converts a document to PDF/A-1b with the preflight rules the tree has for it: one output intent profile and no
 * transfer functions in the graphics states, and the image, form and PostScript XObject rules. Signatures are kept: a signed document is refused
 * rather than stripped.
 */
public class PDFA1B extends Profile implements ConversionProfile, PDFA_1_Profile {

	public PDFA1B() {
		super("PDF/A-1b", new AbstractRule[] { OutputIntentRule.INSTANCE, OutputIntentPresenceRule.INSTANCE, FontEmbeddingRule.INSTANCE, XmpMetadataRule.INSTANCE, ExtGStateRule.INSTANCE, ImageRule.INSTANCE, FormXObjectRule.INSTANCE, PostScriptXObjectRule.INSTANCE }, new ConversionOptions(true, false)); //$NON-NLS-1$
	}

	public String getVersionIdentifier() {
		return "1"; //$NON-NLS-1$
	}

	public String getConformanceLevel() {
		return "B"; //$NON-NLS-1$
	}
}
