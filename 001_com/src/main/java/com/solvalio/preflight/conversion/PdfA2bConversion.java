package com.solvalio.preflight.conversion;

/**
 * Conversion to PDF/A-2b.
 */
public class PdfA2bConversion extends PdfAConversion {

	public PdfA2bConversion() {
		super("PDF/A-2b"); //$NON-NLS-1$
	}
}
