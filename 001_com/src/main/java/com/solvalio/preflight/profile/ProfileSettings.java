package com.solvalio.preflight.profile;

/**
 * What the results of a profile's rules are told apart by.
 */
public class ProfileSettings {

	private ProfileSettings() {
	}

	/**
	 * @return whether the profile's findings are errors and warnings kept apart; the preflight
	 *         engine's rules report failures only, so none are.
	 */
	public static boolean separatesErrorsAndWarnings(PreflightProfile profile) {
		return false;
	}
}
