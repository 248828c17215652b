package com.solvalio.notes.defaults;

import com.solvalio.common.tools.ToolDefaults;

/**
 * The defaults all new annotations share.
 */
public class AnnotationDefaults {

	/**
	 * The author new annotations get: the one set in the tool defaults, else the user's name.
	 */
	public static String getAuthor() {
		String author = ToolDefaults.getAuthor();
		return author != null ? author : System.getProperty("user.name");
	}

	/**
	 * True when a tool draws a new annotation over those on the page instead of leaving them to be
	 * selected; off unless set in the preferences.
	 */
	public static boolean isDrawOverlappingAnnotationsEnabled() {
		return Boolean.parseBoolean(new StoredStyle("Tools").get("drawOverlapping", "false")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
