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
}
