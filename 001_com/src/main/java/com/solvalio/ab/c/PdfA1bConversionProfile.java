/*
 * Takes its name, rules and conversion options from a new engine PDFA1B profile through
 * PdfAConversionProfile.
 */
package com.solvalio.ab.c;

import com.solvalio.preflight.profiles.PDFA1B;

/**
 * Conversion to PDF/A-1b.
 */
public class PdfA1bConversionProfile extends PdfAConversionProfile implements PreflightConversionProfile {

	public PdfA1bConversionProfile() {
		super(new PDFA1B());
	}
}
