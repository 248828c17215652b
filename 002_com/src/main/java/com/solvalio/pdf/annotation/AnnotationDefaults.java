package com.solvalio.pdf.annotation;

import java.util.prefs.Preferences;

/**
 * The defaults the user chose for new annotations, kept per annotation type in the user's
 * preferences.
 */
public class AnnotationDefaults {

	/**
	 * The defaults of one annotation type, such as "stamp".
	 */
	public static class Entry {
		private final Preferences node;

		public Entry(String type) {
			node = Preferences.userNodeForPackage(AnnotationDefaults.class).node(type);
		}

		/**
		 * The value stored under the key, or null when none is set.
		 */
		public String getString(String key) {
			return node.get(key, null);
		}
	}
}
