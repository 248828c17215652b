/*
 * Gives static access to Messages.bundle: UiStrings exposes the bundle and a key lookup, and
 * StringLookup.get makes the same lookup.
 */
package com.solvalio.view.resources;

import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.Localizer;

/**
 * Static access to the editing tools' strings of {@link Messages}.
 */
public class ViewerLabels {

	public static class UiStrings {

		/**
		 * Holds the Messages.bundle reference as it stood when UiStrings was initialized.
		 */
		public static final Localizer bundle = Messages.bundle;

		public static String getString(String key) {
			return Messages.bundle.getString(key);
		}

		public static class StringLookup {

			public static String get(String key) {
				return Messages.bundle.getString(key);
			}
		}
	}
}
