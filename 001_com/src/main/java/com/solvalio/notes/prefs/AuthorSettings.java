package com.solvalio.notes.prefs;

import com.solvalio.notes.user.UserInfo;

/**
 * The author name the program records on what the user makes.
 */
public class AuthorSettings {

	private AuthorSettings() {
	}

	/**
	 * @return the author of new comments and stamps, as UserInfo.getAuthorName gives it
	 */
	public static String getAuthorName() {
		return UserInfo.getAuthorName();
	}
}
