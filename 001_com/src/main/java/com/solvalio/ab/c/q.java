package com.solvalio.ab.c;

import com.solvalio.preflight.profiles.PDFA3B;

/**
 * Conversion to PDF/A-3b.
 */
public class q extends PdfAConversionProfile implements PreflightConversionProfile {

	public q() {
		super(new PDFA3B());
	}
}
