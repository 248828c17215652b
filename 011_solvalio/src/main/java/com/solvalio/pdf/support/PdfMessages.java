package com.solvalio.pdf.support;

import com.solvalio.pdf.dialogs.Localizer;

/**
 * The viewer's strings of {@link Localizer}.
 */
public class PdfMessages {

	public static final Localizer INSTANCE = Localizer.INSTANCE;
	public static final Localizer instance = Localizer.INSTANCE;
	public static final Localizer DEFAULT = Localizer.INSTANCE;
	public static final Localizer bundle = Localizer.INSTANCE;
}
