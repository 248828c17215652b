package com.solvalio.viewer.color.profiles;

import com.solvalio.editor.color.profiles.ColorProfiles;
import com.solvalio.viewer.color.VisualColorSpace;

/**
 * Finds one of the colour spaces the program offers by its name.
 */
public class ProfileLookup {

	private ProfileLookup() {
	}

	/**
	 * @return the colour space of that name (case ignored), or null when there is none
	 */
	public static VisualColorSpace find(String name) {
		if (name == null) {
			return null;
		}
		for (VisualColorSpace space : ColorProfiles.defaultProfile()) {
			if (space.getName().equalsIgnoreCase(name)) {
				return space;
			}
		}
		return null;
	}
}
