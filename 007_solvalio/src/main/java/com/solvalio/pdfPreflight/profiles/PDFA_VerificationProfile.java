package com.solvalio.pdfPreflight.profiles;

/**
 * A PDF/A profile a document is verified against.
 */
public interface PDFA_VerificationProfile extends PDFA_Profile, VerificationProfile {

	/**
	 * @return true when the XMP identification only has to be present, whatever part and
	 *         conformance it names; false when it must name the profile's own.
	 */
	boolean acceptsAnyVersionAndConformanceTags();
}
