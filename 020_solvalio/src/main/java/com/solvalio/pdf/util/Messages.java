package com.solvalio.pdf.util;

import com.solvalio.pdf.dialogs.Localizer;

/**
 * Static access to the viewer's strings of {@link Localizer}.
 */
public class Messages {

	public static final Localizer bundle = Localizer.bundle;

	public static String get(String key) {
		return Localizer.bundle.getString(key);
	}
}
