package com.solvalio.preflight.conversion;

/**
 * Conversion to PDF/A-1b.
 */
public class PdfA1bConversion extends PdfAConversion {

	public PdfA1bConversion() {
		super("PDF/A-1b"); //$NON-NLS-1$
	}
}
