package com.solvalio.preflight.conversion;

/**
 * Conversion to PDF/A-2a.
 */
public class PdfAFormatBConversion extends PdfAConversion {

	public PdfAFormatBConversion() {
		super("PDF/A-2a"); //$NON-NLS-1$
	}
}
