package com.solvalio.pdf.dialogs;

import com.solvalio.logging.Logger;

import java.util.ResourceBundle;

/**
 * Gives the text a user reads for a key of a resource bundle. A key the bundle lacks is logged and
 * returned as it is, so a missing entry shows its key instead of failing. The texts are plain:
 * callers that fill {0} placeholders pass the text to MessageFormat themselves.
 */
public class Localizer {

	/**
	 * The viewer's strings: dialogs, annotations, search, printing and the other parts shared by
	 * the applications and the libraries.
	 */
	public static final Localizer bundle = new Localizer("labels/ViewerStrings"); //$NON-NLS-1$

	private final ResourceBundle resources;

	public Localizer(String baseName) {
		resources = ResourceBundle.getBundle(baseName);
	}

	public String getString(String key) {
		try {
			return resources.getString(key);
		} catch (RuntimeException e) {
			Logger.warn(e);
			return key;
		}
	}

	/**
	 * Static access to the viewer's strings.
	 */
	public static class AnnotationStrings {

		public static final Localizer bundle = Localizer.bundle;

		public static String getString(String key) {
			return Localizer.bundle.getString(key);
		}
	}
}
