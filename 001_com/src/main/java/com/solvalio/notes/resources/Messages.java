package com.solvalio.notes.resources;

import com.solvalio.pdf.dialogs.Localizer;

/**
 * The strings of the annotation and page editing tools: menus, toolbars, property dialogs and
 * undo names.
 */
public class Messages {

	public static final Localizer bundle = new Localizer("labels/NotesStrings"); //$NON-NLS-1$

	public static String getString(String key) {
		return bundle.getString(key);
	}

	public static class Strings {

		public static String getString(String key) {
			return bundle.getString(key);
		}
	}
}
