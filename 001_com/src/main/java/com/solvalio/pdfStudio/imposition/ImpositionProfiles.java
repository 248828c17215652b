package com.solvalio.pdfStudio.imposition;

import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdfStudio.gui.ProfileFile;
import com.solvalio.pdfStudio.gui.ProfileItem;
import com.solvalio.pdfStudio.prefs.AppSettings;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * Static cache of the saved imposition profiles, kept in a file of the settings folder.
 */
public class ImpositionProfiles {
	public static final File PROFILES_FILE = new File(AppSettings.settingsDir, "imposition.xml"); //$NON-NLS-1$

	private static Vector<ProfileItem> profiles;

	public static Vector<ProfileItem> getProfiles() {
		if (profiles == null) {
			reload();
		}
		return profiles;
	}

	/**
	 * @return the names of the profiles, in their order
	 */
	public static Vector<String> getProfileNames() {
		Vector<String> names = new Vector<String>();
		for (ProfileItem profile : getProfiles()) {
			names.add(profile.getName());
		}
		return names;
	}

	/**
	 * @return the profile of this name, or null if there is none
	 */
	public static ImpositionProfile get(String name) {
		for (ProfileItem profile : getProfiles()) {
			if (ColorUtil.isEqual(profile.getName(), name)) {
				return (ImpositionProfile) profile;
			}
		}
		return null;
	}

	/**
	 * Reads the profiles from the file again. A missing file, or a load error (which is logged),
	 * yields an empty list.
	 */
	public static void reload() {
		profiles = ProfileFile.read(PROFILES_FILE, ImpositionProfile::new);
	}

	/**
	 * Adds the profile, or replaces the one of the same name, and writes the profiles to the file.
	 */
	public static void save(ImpositionProfile profile) throws IOException {
		Vector<ProfileItem> list = getProfiles();
		ImpositionProfile old = get(profile.getName());
		if (old != null) {
			list.set(list.indexOf(old), profile);
		} else {
			list.add(profile);
		}
		ProfileFile.write(PROFILES_FILE, list);
	}
}
