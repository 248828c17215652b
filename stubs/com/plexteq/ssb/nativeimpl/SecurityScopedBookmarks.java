/*
 * Stand-in for the macOS security-scoped bookmarks library, which no registry serves. Such
 * bookmarks exist only on macOS; here the calls are accepted and return no bookmark or URL.
 */
package com.plexteq.ssb.nativeimpl;

public class SecurityScopedBookmarks {

	public static String createBookmarkImpl(String path) {
		return null;
	}

	public static String startResourceAccessingImpl(String bookmark) {
		return null;
	}
}
