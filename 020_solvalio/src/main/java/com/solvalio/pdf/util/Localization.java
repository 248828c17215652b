package com.solvalio.pdf.util;

import com.solvalio.pdf.dialogs.Localizer;

/**
 * The viewer's strings of {@link Localizer}, as used by the signature and document classes.
 */
public class Localization {

	public static final Localizer messages = Localizer.bundle;
}
