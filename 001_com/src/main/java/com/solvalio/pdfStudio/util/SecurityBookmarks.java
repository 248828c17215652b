/*
 * Calls a native macOS library for security-scoped bookmarks. The library path is fixed when the
 * class loads: the working directory's lib folder in dev mode, the install directory's Java folder
 * otherwise. The first call to either method loads the library before calling
 * SecurityScopedBookmarks.
 */
package com.solvalio.pdfStudio.util;

import com.plexteq.ssb.nativeimpl.SecurityScopedBookmarks;
import com.solvalio.logging.Logger;
import com.solvalio.pdfStudio.prefs.AppPreferences;

import java.io.File;

public class SecurityBookmarks {

	private static String libraryPath;
	private static boolean libraryLoaded;
	
	static{
		if (Logger.isDevMode()){
			libraryPath = System.getProperty("user.dir") + File.separator + "lib" + File.separator + "libSecurityScopedBookmarkLibrary.dylib";
		} else {
			libraryPath = AppPreferences.getInstallDir() + File.separator + "Java" + File.separator + "libSecurityScopedBookmarkLibrary.dylib";
		}
		libraryLoaded = false;
	}

	public static String createBookmark(File file) {
		if (!libraryLoaded) {
			Logger.log("Loading: " + libraryPath);
			// If loading throws, libraryLoaded stays false, so the next call tries to load again.
			System.load(libraryPath);
			libraryLoaded = true;
		}
		return (SecurityScopedBookmarks.createBookmarkImpl(file.getAbsolutePath()));

	}
	
	public static void startResourceAccess(String bookmark) {
		if (!libraryLoaded) {
			Logger.log("Loading: " + libraryPath);
			System.load(libraryPath);
			libraryLoaded = true;
		}
		// The URL returned by the native call is only logged; this method returns nothing.
		String securityScopedURL = SecurityScopedBookmarks.startResourceAccessingImpl(bookmark);
		Logger.log("securityScopedURL: " + securityScopedURL);
	}

}
