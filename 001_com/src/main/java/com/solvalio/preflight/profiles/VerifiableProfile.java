package com.solvalio.preflight.profiles;

import com.solvalio.ab.c.PreflightVerificationProfile;
import com.solvalio.pdfPreflight.profiles.Profile;
import com.solvalio.preflight.rules.AbstractRule;

/**
 * A profile of the preflight engine as the preflight dialog lists it: a document is verified
 * against its rules.
 */
public abstract class VerifiableProfile extends Profile implements PreflightVerificationProfile, ConversionProfile {

	/**
	 * @param engineProfile the engine's profile whose name, rules and conversion options this one
	 *            takes
	 */
	protected VerifiableProfile(Profile engineProfile) {
		super(engineProfile.getName(), engineProfile.getRules().toArray(new AbstractRule[0]), engineProfile.getConversionOptions());
	}

	@Override
	public String toString() {
		return getName();
	}
}
