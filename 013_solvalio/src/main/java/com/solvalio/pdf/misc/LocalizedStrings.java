package com.solvalio.pdf.misc;

import com.solvalio.pdf.dialogs.Localizer;

/**
 * The viewer's strings of {@link Localizer}, with static access through {@link Strings}.
 */
public class LocalizedStrings {

	public static final Localizer INSTANCE = Localizer.bundle;

	public static class Strings {

		public static final Localizer bundle = Localizer.bundle;

		public static String get(String key) {
			return Localizer.bundle.getString(key);
		}
	}
}
