package com.solvalio.preflight.conversion;

import java.awt.color.ICC_Profile;

/**
 * Conversion to PDF/X-1a:2001 with the given output profile.
 */
public class PdfXOneConversion extends PdfXConversion {

	public PdfXOneConversion(ICC_Profile profile) {
		super("PDF/X-1a 2001", "PDF/X-1:2001", "PDF/X-1a:2001", profile); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
