package com.solvalio.pdf.xfa.text;

/**
 * Codes that come with a text format change.
 */
public class TextAttributes {

	/**
	 * The selected text has more than one value of an attribute (such as two alignments), so no
	 * single value is shown.
	 */
	public static final String MIXED_VALUES = "MixedValues"; //$NON-NLS-1$

	private TextAttributes() {
	}
}
