package com.solvalio.preflight.conversion;

/**
 * Conversion to PDF/A-3b.
 */
public class PdfA3bConversion extends PdfAConversion {

	public PdfA3bConversion() {
		super("PDF/A-3b"); //$NON-NLS-1$
	}
}
