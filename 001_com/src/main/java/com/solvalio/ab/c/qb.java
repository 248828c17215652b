package com.solvalio.ab.c;

import com.solvalio.preflight.profiles.PDFA1B;

/**
 * Conversion to PDF/A-1b.
 */
public class qb extends PdfAConversionProfile implements PreflightConversionProfile {

	public qb() {
		super(new PDFA1B());
	}
}
