/*
 * Single-method interface that hands out a VerificationProfile through getProfile.
 */
package com.solvalio.parser;

import com.solvalio.pdfPreflight.profiles.VerificationProfile;

public interface ProfileProvider {

	public VerificationProfile getProfile();
	
}
