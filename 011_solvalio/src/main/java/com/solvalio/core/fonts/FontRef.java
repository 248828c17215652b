package com.solvalio.core.fonts;

/**
 * Names one of the standard 14 fonts, which a document can use without embedding it.
 */
public class FontRef {
	private final String name;

	public FontRef(String name) {
		this.name = name;
	}

	/**
	 * The base font name, e.g. Helvetica-Bold.
	 */
	public String getName() {
		return name;
	}
}
