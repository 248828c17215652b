/*
 * Pairs one paragraph-properties object with one run-properties object as a single bundle of style
 * values; neither field can be changed after construction.
 */
package com.solvalio.h.style;

import com.solvalio.docx.style.ParagraphProperties;
import com.solvalio.runprops.DocxRunProperties;

public class StyleProperties {

	private ParagraphProperties paragraphProps;
	private DocxRunProperties runProps;

	/**
	 * Both arguments are required: a null for either throws IllegalArgumentException, the
	 * paragraph side checked first, so no instance ever holds a null.
	 */
	public StyleProperties(ParagraphProperties paragraphProps, DocxRunProperties runProps) {
		if (paragraphProps == null) {
			throw new IllegalArgumentException("ParagraphProperties param must not be null.");
		}

		this.paragraphProps = paragraphProps;

		if (runProps == null) {
			throw new IllegalArgumentException("RunProperties param must not be null.");
		}

		this.runProps = runProps;
	}

	public ParagraphProperties getParagraphProps() {
		return paragraphProps;
	}

	public DocxRunProperties getRunProps() {
		return runProps;
	}

}
