/*
 * Takes its name, rules and conversion options from a new engine PDFA2U profile through
 * PdfAConversionProfile.
 */
package com.solvalio.ab.c;

import com.solvalio.preflight.profiles.PDFA2U;

/**
 * Conversion to PDF/A-2u.
 */
public class PdfA2uConversionProfile extends PdfAConversionProfile implements PreflightConversionProfile {

	public PdfA2uConversionProfile() {
		super(new PDFA2U());
	}
}
