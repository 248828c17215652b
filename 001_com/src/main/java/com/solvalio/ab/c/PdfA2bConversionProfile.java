/*
 * Takes its name, rules and conversion options from a new engine PDFA2B profile through
 * PdfAConversionProfile.
 */
package com.solvalio.ab.c;

import com.solvalio.preflight.profiles.PDFA2B;

/**
 * Conversion to PDF/A-2b.
 */
public class PdfA2bConversionProfile extends PdfAConversionProfile implements PreflightConversionProfile {

	public PdfA2bConversionProfile() {
		super(new PDFA2B());
	}
}
