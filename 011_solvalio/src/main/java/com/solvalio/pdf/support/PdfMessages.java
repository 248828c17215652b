package com.solvalio.pdf.support;

import com.solvalio.pdf.dialogs.Localizer;

/**
 * The viewer's strings of {@link Localizer}.
 */
public class PdfMessages {

	public static final Localizer bundle = Localizer.bundle;
}
