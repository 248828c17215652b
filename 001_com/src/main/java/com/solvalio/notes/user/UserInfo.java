package com.solvalio.notes.user;

import com.solvalio.notes.defaults.AnnotationDefaults;

/**
 * The names of the person using the program, as comments, stamps and file properties record them.
 */
public class UserInfo {

	/**
	 * The login name of the user.
	 */
	public static String getUserName() {
		return System.getProperty("user.name"); //$NON-NLS-1$
	}

	/**
	 * The author new comments and stamps get: the one set in the tool defaults, else the user's
	 * name.
	 */
	public static String getAuthorName() {
		return AnnotationDefaults.getAuthor();
	}

	/**
	 * The user's full name; the program keeps none of its own, so it is the login name.
	 */
	public static String getFullName() {
		return getUserName();
	}
}
