package com.solvalio.pdfStudio.gui;

import com.solvalio.logging.Logger;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.settings.ActionSettings;
import com.solvalio.xml.XmlException;

import java.io.File;
import java.io.IOException;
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
			Vector<ProfileItem> vProfiles = new Vector<ProfileItem>();
			try {
				if (PROFILES_FILE.exists()) {
					ActionSettings actionSettings = new ActionSettings();
					actionSettings.load(PROFILES_FILE);
					for (ActionSettings as : actionSettings.getChildren()) {
						vProfiles.add(new TableOfContents(as));
					}
				}
			} catch (XmlException e) {
				Logger.log(e);
			} catch (IOException e) {
				Logger.log(e);
			}
			profiles = vProfiles;
		}
		return profiles;
	}
}
