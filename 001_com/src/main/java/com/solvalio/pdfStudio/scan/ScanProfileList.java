package com.solvalio.pdfStudio.scan;

import com.solvalio.logging.Logger;
import com.solvalio.pdfStudio.gui.ProfileItem;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.settings.ActionSettings;
import com.solvalio.xml.XmlException;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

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
			Vector<ProfileItem> vProfiles = new Vector<ProfileItem>();
			try {
				if (PROFILES_FILE.exists()) {
					ActionSettings actionSettings = new ActionSettings();
					actionSettings.load(PROFILES_FILE);
					for (ActionSettings as : actionSettings.getChildren()) {
						vProfiles.add(new DriverProfile(as));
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
