package com.solvalio.pdf.misc;

import com.solvalio.pdf.dialogs.Localizer;

/**
 * The viewer's strings of {@link Localizer}, with static access through {@link Strings}.
 */
public class LocalizedStrings {

	public static final Localizer INSTANCE = Localizer.INSTANCE;
	public static final Localizer bundle = Localizer.INSTANCE;
	public static final Localizer resources = Localizer.INSTANCE;

	public static class Strings {

		public static final Localizer INSTANCE = Localizer.INSTANCE;
		public static final Localizer bundle = Localizer.INSTANCE;

		public static String get(String key) {
			return Localizer.INSTANCE.getString(key);
		}

		public static String getString(String key) {
			return Localizer.INSTANCE.getString(key);
		}
	}
}
