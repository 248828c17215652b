package com.solvalio.preflight.conversion;

import java.awt.color.ICC_Profile;

/**
 * A PDF/X version the editor converts documents to: its name ("PDF/X-1a 2001": the standard, a
 * space, the year), the values the document's Info dictionary and output intent get, the printing
 * condition's ICC profile and the name of the file written.
 */
public abstract class PdfXConversion {

	private final String name;
	private final String version;
	private final String conformance;
	private final ICC_Profile profile;
	private String fileName;

	protected PdfXConversion(String name, String version, String conformance, ICC_Profile profile) {
		this.name = name;
		this.version = version;
		this.conformance = conformance;
		this.profile = profile;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the GTS_PDFXVersion entry of the Info dictionary
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @return the GTS_PDFXConformance entry of the Info dictionary, or null if the version has none
	 */
	public String getConformance() {
		return conformance;
	}

	/**
	 * @return the output intent's profile
	 */
	public ICC_Profile getProfile() {
		return profile;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * The name of the file the converted document is written to; it becomes the title of a
	 * document that has none.
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
