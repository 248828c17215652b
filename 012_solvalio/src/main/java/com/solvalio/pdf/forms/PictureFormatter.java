package com.solvalio.pdf.forms;

/**
 * The XFA picture clause of a field's format element.
 */
public class PictureFormatter {
	private final String pattern;

	public PictureFormatter(String pattern) {
		this.pattern = pattern;
	}

	public String getPattern() {
		return pattern;
	}
}
