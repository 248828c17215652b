package com.solvalio.pdfStudio.gui;

import com.solvalio.pdfStudio.prefs.AppSettings;

import java.io.File;
import java.util.Vector;

/**
 * Static cache of the saved table of contents profiles, kept in a file of the settings folder.
 */
public class TocProfiles {
	public static final File PROFILES_FILE = new File(AppSettings.settingsDir, "toc.xml"); //$NON-NLS-1$

	private static Vector<ProfileItem> profiles;

	public static Vector<ProfileItem> getProfiles() {
		if (profiles == null) {
			// Loaded once. A missing file, or a load error (which is logged), yields an empty list.
			profiles = ProfileFile.read(PROFILES_FILE, TableOfContents::new);
		}
		return profiles;
	}
}
