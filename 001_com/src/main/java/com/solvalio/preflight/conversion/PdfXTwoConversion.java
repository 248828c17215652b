package com.solvalio.preflight.conversion;

import java.awt.color.ICC_Profile;

/**
 * Conversion to PDF/X-3:2002 with the given output profile.
 */
public class PdfXTwoConversion extends PdfXConversion {

	public PdfXTwoConversion(ICC_Profile profile) {
		super("PDF/X-3 2002", "PDF/X-3:2002", null, profile); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
