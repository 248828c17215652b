package com.solvalio.ab.c;

import com.solvalio.preflight.profiles.PDFA2U;

/**
 * Conversion to PDF/A-2u.
 */
public class pb extends PdfAConversionProfile implements PreflightConversionProfile {

	public pb() {
		super(new PDFA2U());
	}
}
