package com.solvalio.ab.c;

import com.solvalio.preflight.profile.PreflightProfile;
import com.solvalio.preflight.profiles.ProfileSupport;

/**
 * What can be done with a profile of the preflight list.
 */
public class PreflightProfileSupport {

	private PreflightProfileSupport() {
	}

	/**
	 * @return true when the editor converts documents to the profile's standard.
	 */
	public static boolean isConvertible(PreflightProfile profile) {
		return ProfileSupport.isConvertible(profile);
	}
}
