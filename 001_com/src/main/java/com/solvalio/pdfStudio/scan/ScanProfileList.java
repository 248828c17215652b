package com.solvalio.pdfStudio.scan;

import com.solvalio.pdfStudio.gui.ProfileFile;
import com.solvalio.pdfStudio.gui.ProfileItem;
import com.solvalio.pdfStudio.prefs.AppSettings;

import java.io.File;
import java.util.List;

/**
 * Static cache of the SANE scan profiles, kept in a file of the settings folder.
 */
public class ScanProfileList {
	public static final File PROFILES_FILE = new File(AppSettings.settingsDir, "saneprofiles.xml"); //$NON-NLS-1$

	private static List<ProfileItem> profiles;

	/**
	 * @return the profiles, read from the file on first use; a missing file, or a load error
	 *         (which is logged), yields an empty list
	 */
	public static List<ProfileItem> getProfiles() {
		if (profiles == null) {
			profiles = ProfileFile.read(PROFILES_FILE, DriverProfile::new);
		}
		return profiles;
	}
}
