package com.solvalio.ab.c;

import com.solvalio.preflight.profiles.PDFA2B;

/**
 * Conversion to PDF/A-2b.
 */
public class z extends PdfAConversionProfile implements PreflightConversionProfile {

	public z() {
		super(new PDFA2B());
	}
}
