package com.solvalio.preflight.conversion;

/**
 * A PDF/A level the editor converts documents to (Convert To > PDF/A). Each level is a class of
 * its own; the converter is picked by the class.
 */
public abstract class PdfAConversion {

	private final String name;

	protected PdfAConversion(String name) {
		this.name = name;
	}

	/**
	 * @return the level's name as shown to the user, "PDF/A-1b" for example
	 */
	public String getName() {
		return name;
	}
}
