package com.solvalio.pdfStudio.scan;

import com.solvalio.logging.Logger;
import com.solvalio.pdfStudio.gui.ProfileFile;
import com.solvalio.pdfStudio.gui.ProfileItem;
import com.solvalio.pdfStudio.prefs.AppSettings;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * Static cache of the WIA and ICA scan profiles, kept in a file of the settings folder.
 */
public class ScanProfileStore {
	public static final File PROFILES_FILE = new File(AppSettings.settingsDir, "scanprofiles.xml"); //$NON-NLS-1$

	private static Vector<ProfileItem> profiles;

	/**
	 * @return the profiles, read from the file on first use
	 */
	public static Vector<ProfileItem> getProfiles() {
		if (profiles == null) {
			loadProfiles();
		}
		return profiles;
	}

	/**
	 * Reads the profiles from the file again. A missing file, or a load error (which is logged),
	 * yields an empty list.
	 */
	public static Vector<ProfileItem> loadProfiles() {
		profiles = ProfileFile.read(PROFILES_FILE, ScanProfile::new);
		return profiles;
	}

	/**
	 * Writes the profiles back to the file; nothing is written if they were never read. A write
	 * error is logged.
	 */
	public static void save() {
		if (profiles != null) {
			try {
				ProfileFile.write(PROFILES_FILE, profiles);
			} catch (IOException e) {
				Logger.log(e);
			}
		}
	}
}
