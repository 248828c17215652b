package com.solvalio.preflight.conversion;

/**
 * Conversion to PDF/A-2u.
 */
public class PdfA2uConversion extends PdfAConversion {

	public PdfA2uConversion() {
		super("PDF/A-2u"); //$NON-NLS-1$
	}
}
