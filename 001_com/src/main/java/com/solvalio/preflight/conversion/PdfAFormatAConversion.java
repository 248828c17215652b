package com.solvalio.preflight.conversion;

/**
 * Conversion to PDF/A-1a.
 */
public class PdfAFormatAConversion extends PdfAConversion {

	public PdfAFormatAConversion() {
		super("PDF/A-1a"); //$NON-NLS-1$
	}
}
