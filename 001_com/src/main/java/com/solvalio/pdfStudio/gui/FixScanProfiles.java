/*
 * Keeps the fix-scan profile list and the last-used profile in static fields shared by all
 * callers. The list is loaded lazily from the user's settings file or, if that file is absent,
 * from a bundled resource whose name depends on the locale. Each child of the XML root becomes a
 * FixScanOperation, and a child flagged LastProfile becomes the last profile. saveProfiles writes
 * the list back to the settings file, and clearProfiles drops the cache so the next getProfiles
 * reloads it.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdfStudio.prefs.AppPreferences;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.logging.Logger;
import com.solvalio.settings.ActionSettings;
import com.solvalio.xml.XmlException;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class FixScanProfiles {
	/**
	 * The user's copy in the settings directory; when it exists it takes precedence over the
	 * bundled resource.
	 */
	public static final File PROFILES_FILE = new File(AppSettings.settingsDir, "fixscan.xml"); //$NON-NLS-1$
	
	private static String fileName;
	
	static {
		if (Platform.useDefaultBundles() || AppPreferences.isEnglishLocale()) {
			fileName = "fixscan_en.xml"; //$NON-NLS-1$
		} else {
			fileName = "fixscan.xml"; //$NON-NLS-1$
		}
	}
	
	private static Vector<ProfileItem> profiles;
	
	private static FixScanOperation lastProfile;
	
	private static final String LAST_PROFILE_KEY = "LastProfile"; //$NON-NLS-1$
	

	
	public static Vector<ProfileItem> getProfiles() {
		if (profiles == null) {
			// Whatever the load returns is cached, even an empty list after a read error, and no
			// retry happens until clearProfiles.
			profiles = loadProfiles(PROFILES_FILE.exists() ? PROFILES_FILE : AppPreferences.getResourceFile(fileName));
		}
		return profiles;
	}
	
	public static FixScanOperation findProfile(String name) {
		for (ProfileItem profile : FixScanProfiles.getProfiles()) {
			// The first name match wins.
			if (ColorUtil.isEqual(profile.getName(), name)) {
				return (FixScanOperation)profile;
			}
		}
		
		return null;
	}
	
	private static Vector<ProfileItem> loadProfiles(File file) {
		Vector<ProfileItem> vProfiles = new Vector<ProfileItem>();

		try {
			if (file.exists()) {
				ActionSettings actionSettings = new ActionSettings();
				actionSettings.load(file);
				for (ActionSettings as : actionSettings.getChildren()) {
					FixScanOperation profile = new FixScanOperation(as);
					vProfiles.add(profile);
					
					// If several children carry the flag, the last one read becomes lastProfile.
					// If none does, the earlier value is left unchanged.
					if (as.getBoolean(LAST_PROFILE_KEY, "true", "false", false)) { //$NON-NLS-1$ //$NON-NLS-2$
						lastProfile = profile;
					}
				}
			}
		} catch (XmlException e) {
			// Errors are only logged; profiles read before the failure stay in the returned list.
			Logger.log(e);
		} catch (IOException e) {
			Logger.log(e);
		}
		
		return vProfiles;
	}
	
	public static void saveProfiles() throws IOException {
		// Does nothing if the list was never loaded or was cleared, so an unloaded state never
		// overwrites the file.
		if (profiles != null) {
			ActionSettings actionSettings = new ActionSettings("root"); //$NON-NLS-1$
			for (ProfileItem profile : profiles) {
				ActionSettings as = ((FixScanOperation)profile).toSettings();
				// Compared by reference, so only the exact lastProfile instance is saved with the
				// flag set to true.
				as.put(LAST_PROFILE_KEY, profile == lastProfile);
				actionSettings.addChild(as);
			}
			
			actionSettings.write(PROFILES_FILE);
		}
	}
	
	public static FixScanOperation getLastProfile() {
		return lastProfile;
	}
	
	public static void setLastProfile(FixScanOperation profile) {
		lastProfile = profile;
	}

	/**
	 * lastProfile is not reset here; it changes only if the reload finds a flagged entry.
	 */
	public static void clearProfiles() {
		profiles = null;
		
	}
	
}
