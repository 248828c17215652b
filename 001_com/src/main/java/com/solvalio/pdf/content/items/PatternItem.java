package com.solvalio.pdf.content.items;

/**
 * scn or SCN with a pattern name: sets a pattern as the fill or stroke color.
 */
public class PatternItem extends PdfContentItem {

	private final String patternName;

	public PatternItem(String operator, String patternName) {
		super(operator);
		this.patternName = patternName;
	}

	public String getPatternName() {
		return patternName;
	}
}
