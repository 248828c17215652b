package com.solvalio.preflight.conversion;

/**
 * Conversion to PDF/A-3a.
 */
public class PdfAFormatCConversion extends PdfAConversion {

	public PdfAFormatCConversion() {
		super("PDF/A-3a"); //$NON-NLS-1$
	}
}
