package com.solvalio.pdfStudio.gui;

import com.solvalio.logging.Logger;
import com.solvalio.settings.ActionSettings;
import com.solvalio.xml.XmlException;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;
import java.util.function.Function;

/**
 * A file of saved profiles in the settings folder: one child settings element for each profile.
 */
public final class ProfileFile {

	private ProfileFile() {
	}

	/**
	 * @param make makes a profile from its settings element
	 * @return the profiles of the file; a missing file, or a load error (which is logged), yields an
	 *         empty list
	 */
	public static Vector<ProfileItem> read(File file, Function<ActionSettings, ? extends ProfileItem> make) {
		Vector<ProfileItem> vProfiles = new Vector<ProfileItem>();
		try {
			if (file.exists()) {
				ActionSettings actionSettings = new ActionSettings();
				actionSettings.load(file);
				for (ActionSettings as : actionSettings.getChildren()) {
					vProfiles.add(make.apply(as));
				}
			}
		} catch (XmlException e) {
			Logger.log(e);
		} catch (IOException e) {
			Logger.log(e);
		}
		return vProfiles;
	}

	/**
	 * Writes the profiles to the file, in their order.
	 */
	public static void write(File file, List<ProfileItem> profiles) throws IOException {
		ActionSettings actionSettings = new ActionSettings("root"); //$NON-NLS-1$
		for (ProfileItem profile : profiles) {
			actionSettings.addChild(profile.toSettings());
		}
		actionSettings.write(file);
	}
}
