package com.solvalio.notes.prefs;

import com.solvalio.notes.user.UserInfo;

/**
 * The user's preferences as document actions read them.
 */
public class UserPreferences {

	private UserPreferences() {
	}

	/**
	 * @return the author of new comments and stamps, as UserInfo.getAuthorName gives it
	 */
	public static String getAuthor() {
		return UserInfo.getAuthorName();
	}
}
