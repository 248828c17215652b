package com.solvalio.conversion.methods;

import com.solvalio.pdfPreflight.profiles.ConversionProfile;

/**
 * A conversion of a document to one of the PDF formats: the preflight conversion profile that
 * brings a document to that format.
 */
public class ConversionMethod {

	private final ConversionProfile profile;

	public ConversionMethod(ConversionProfile profile) {
		this.profile = profile;
	}

	public ConversionProfile getProfile() {
		return profile;
	}
}
