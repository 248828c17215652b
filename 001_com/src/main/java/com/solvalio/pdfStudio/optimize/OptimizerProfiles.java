package com.solvalio.pdfStudio.optimize;

import com.solvalio.logging.Logger;
import com.solvalio.pdfOptimizer.OptSettings;
import com.solvalio.pdfStudio.gui.ProfileItem;
import com.solvalio.pdfStudio.util.AppDirectories;
import com.solvalio.settings.ActionSettings;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * The user's optimizer profiles, kept in optimizer.xml in the settings folder, and the name of the
 * profile used last. Without a saved file there is one profile, the default, with every option off.
 */
public class OptimizerProfiles {
	public static final String DEFAULT_NAME = "Default"; //$NON-NLS-1$
	public static final String DEFAULT_PROFILE = DEFAULT_NAME;

	private static final String FILE_NAME = "optimizer.xml"; //$NON-NLS-1$
	private static final String LAST_USED_KEY = "LastUsed"; //$NON-NLS-1$

	private static Vector<ProfileItem> profiles;
	private static String lastUsedName = DEFAULT_NAME;

	/** Reads the user's profiles again. */
	public static void load() {
		File file = new File(AppDirectories.getSettingsPath(), FILE_NAME);
		profiles = file.exists() ? loadProfiles(file) : new Vector<ProfileItem>();
		if (profiles.isEmpty()) {
			profiles.add(new OptimizeSettings(DEFAULT_NAME, true, new OptSettings()));
		}
	}

	public static void reload() {
		load();
	}

	/** Reads the user's profiles again and returns them. */
	public static Vector<ProfileItem> loadAll() {
		load();
		return profiles;
	}

	public static Vector<ProfileItem> getProfiles() {
		if (profiles == null) {
			load();
		}
		return profiles;
	}

	/** The profiles saved in a file; none when it cannot be read. */
	public static Vector<ProfileItem> loadProfiles(File file) {
		Vector<ProfileItem> result = new Vector<ProfileItem>();
		try {
			ActionSettings root = new ActionSettings();
			root.load(file);
			for (ActionSettings child : root.getChildren(OptimizeSettings.TAG)) {
				result.add(new OptimizeSettings(child));
			}
			if (root.get(LAST_USED_KEY) != null) {
				lastUsedName = root.get(LAST_USED_KEY);
			}
		} catch (IOException | RuntimeException x) {
			Logger.warn(x);
		}
		return result;
	}

	public static Vector<ProfileItem> load(File file) {
		return loadProfiles(file);
	}

	/** The user's profile of this name, or null. */
	public static OptimizeSettings getProfile(String name) {
		for (ProfileItem profile : getProfiles()) {
			if (profile.getName() != null && profile.getName().equals(name)) {
				return (OptimizeSettings) profile;
			}
		}
		return null;
	}

	public static OptimizeSettings get(String name) {
		return getProfile(name);
	}

	public static OptimizeSettings loadProfile(String name) {
		load();
		return getProfile(name);
	}

	public static String getLastUsedName() {
		return lastUsedName;
	}

	/** Remembers the profile used last, and saves it with the profiles. */
	public static void setLastUsed(String name) {
		lastUsedName = name;
		save();
	}

	public static void save() {
		ActionSettings root = new ActionSettings("OptimizeProfiles"); //$NON-NLS-1$
		root.put(LAST_USED_KEY, lastUsedName);
		for (ProfileItem profile : getProfiles()) {
			root.addChild(profile.toSettings());
		}
		try {
			root.write(new File(AppDirectories.getSettingsPath(), FILE_NAME));
		} catch (IOException x) {
			Logger.warn(x);
		}
	}
}
