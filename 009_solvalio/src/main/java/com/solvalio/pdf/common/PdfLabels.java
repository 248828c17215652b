package com.solvalio.pdf.common;

import com.solvalio.pdf.dialogs.Localizer;

/**
 * The viewer's strings of {@link Localizer}, with static access through {@link LabelResources}.
 */
public class PdfLabels {

	public static final Localizer bundle = Localizer.bundle;

	public static class LabelResources {

		public static final Localizer bundle = Localizer.bundle;

		public static String getString(String key) {
			return Localizer.bundle.getString(key);
		}

		public static class LabelLookup {

			public static String getString(String key) {
				return Localizer.bundle.getString(key);
			}
		}
	}
}
