package com.solvalio.ab.c;

import com.solvalio.preflight.profiles.PDFA3U;

/**
 * Conversion to PDF/A-3u.
 */
public class x extends PdfAConversionProfile implements PreflightConversionProfile {

	public x() {
		super(new PDFA3U());
	}
}
