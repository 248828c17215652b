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
	public static final Localizer INSTANCE = new Localizer("labels/ViewerStrings"); //$NON-NLS-1$
	public static final Localizer instance = INSTANCE;
	public static final Localizer DEFAULT = INSTANCE;
	public static final Localizer bundle = INSTANCE;
	public static final Localizer BUNDLE = INSTANCE;
	public static final Localizer annotationStrings = INSTANCE;
	public static final Localizer messages = INSTANCE;
	public static final Localizer labels = INSTANCE;
	public static final Localizer lookup = INSTANCE;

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

	/*
	 * The same lookup under the other names callers use.
	 */

	public String get(String key) {
		return getString(key);
	}

	public String getLabel(String key) {
		return getString(key);
	}

	public String getText(String key) {
		return getString(key);
	}

	public String getMessage(String key) {
		return getString(key);
	}

	public String lookup(String key) {
		return getString(key);
	}

	public String translate(String key) {
		return getString(key);
	}

	/**
	 * Static access to the viewer's strings.
	 */
	public static class AnnotationStrings {

		public static final Localizer INSTANCE = Localizer.INSTANCE;
		public static final Localizer bundle = Localizer.INSTANCE;
		public static final Localizer strings = Localizer.INSTANCE;
		public static final Localizer lookup = Localizer.INSTANCE;

		public static String getString(String key) {
			return Localizer.INSTANCE.getString(key);
		}

		public static String get(String key) {
			return Localizer.INSTANCE.getString(key);
		}

		public static String getText(String key) {
			return Localizer.INSTANCE.getString(key);
		}

		public static String getLabel(String key) {
			return Localizer.INSTANCE.getString(key);
		}

		public static String lookup(String key) {
			return Localizer.INSTANCE.getString(key);
		}
	}
}
