/*
 * Takes its name, rules and conversion options from a new engine PDFA3U profile through
 * PdfAConversionProfile.
 */
package com.solvalio.ab.c;

import com.solvalio.preflight.profiles.PDFA3U;

/**
 * Conversion to PDF/A-3u.
 */
public class PdfA3uConversionProfile extends PdfAConversionProfile implements PreflightConversionProfile {

	public PdfA3uConversionProfile() {
		super(new PDFA3U());
	}
}
