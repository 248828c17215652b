package com.solvalio.pdf.util;

import com.solvalio.pdf.dialogs.Localizer;

/**
 * Static access to the viewer's strings of {@link Localizer}.
 */
public class Messages {

	public static final Localizer bundle = Localizer.INSTANCE;
	public static final Localizer BUNDLE = Localizer.INSTANCE;
	public static final Localizer instance = Localizer.INSTANCE;
	public static final Localizer INSTANCE = Localizer.INSTANCE;

	public static String get(String key) {
		return Localizer.INSTANCE.getString(key);
	}

	public static String getString(String key) {
		return Localizer.INSTANCE.getString(key);
	}
}
