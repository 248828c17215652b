package com.solvalio.preflight.conversion;

/**
 * Conversion to PDF/A-3u.
 */
public class PdfA3uConversion extends PdfAConversion {

	public PdfA3uConversion() {
		super("PDF/A-3u"); //$NON-NLS-1$
	}
}
