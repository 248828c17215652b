package com.solvalio.pdf.common;

import com.solvalio.pdf.dialogs.Localizer;

/**
 * The viewer's strings of {@link Localizer}, with static access through {@link LabelResources}.
 */
public class PdfLabels {

	public static final Localizer bundle = Localizer.INSTANCE;
	public static final Localizer lookup = Localizer.INSTANCE;

	public static class LabelResources {

		public static final Localizer bundle = Localizer.INSTANCE;

		public static String getString(String key) {
			return Localizer.INSTANCE.getString(key);
		}

		public static String get(String key) {
			return Localizer.INSTANCE.getString(key);
		}

		public static class LabelLookup {

			public static String getString(String key) {
				return Localizer.INSTANCE.getString(key);
			}
		}
	}
}
