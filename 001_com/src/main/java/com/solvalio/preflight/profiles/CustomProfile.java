package com.solvalio.preflight.profiles;

import com.solvalio.pdfPreflight.profiles.Profile;

/**
 * A profile the user put together; the preflight dialog lists such profiles after the standard
 * ones.
 */
public abstract class CustomProfile extends VerifiableProfile {

	protected CustomProfile(Profile engineProfile) {
		super(engineProfile);
	}
}
