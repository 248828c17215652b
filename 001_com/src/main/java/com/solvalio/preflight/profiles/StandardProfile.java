package com.solvalio.preflight.profiles;

import com.solvalio.pdfPreflight.profiles.Profile;

/**
 * A standard of the preflight engine that a document can be verified against but that the editor
 * has no conversion for.
 */
public class StandardProfile extends VerifiableProfile {

	public StandardProfile(Profile engineProfile) {
		super(engineProfile);
	}
}
