package com.solvalio.pdfPreflight.profiles;

/**
 * A PDF/A profile: the part and conformance level a document's XMP identification (pdfaid:part and
 * pdfaid:conformance) must carry.
 */
public interface PDFA_Profile {

	/**
	 * @return the PDF/A part, such as "1".
	 */
	String getVersionIdentifier();

	/**
	 * @return the conformance level, such as "B".
	 */
	String getConformanceLevel();
}
