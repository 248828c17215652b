/*
 * Takes its name, rules and conversion options from a new engine PDFA3B profile through
 * PdfAConversionProfile.
 */
package com.solvalio.ab.c;

import com.solvalio.preflight.profiles.PDFA3B;

/**
 * Conversion to PDF/A-3b.
 */
public class PdfA3bConversionProfile extends PdfAConversionProfile implements PreflightConversionProfile {

	public PdfA3bConversionProfile() {
		super(new PDFA3B());
	}
}
