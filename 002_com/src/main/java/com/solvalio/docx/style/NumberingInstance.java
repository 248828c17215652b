/*
 * Pairs a numId with a Numbering definition and forwards each level query to that definition,
 * passing the level index or style id through unchanged. Besides the id it holds no state of its
 * own, so restartLevel calls into the shared Numbering rather than into anything kept here.
 */
package com.solvalio.docx.style;

import com.solvalio.runprops.DocxRunProperties;

/**
 * A numbering instance: a numId bound to its abstract numbering definition,
 * giving access to the paragraph and run properties of each level.
 */
public class NumberingInstance {
	private int numId;
	private Numbering abstractNumbering;

	public NumberingInstance(int numId, Numbering abstractNumbering) {
		// Rejected here because every accessor except getNumId dereferences the definition.
		if (abstractNumbering == null) {
			throw new IllegalArgumentException("AbstractNumbering cna not be null.");
		}
		
		this.numId = numId;
		this.abstractNumbering = abstractNumbering;
	}

	public int getNumId() {
		return numId;
	}

	public ParagraphProperties getParagraphFormat(int ilevel) {
		return abstractNumbering.getLevelProperties(ilevel);
	}

	public DocxRunProperties getRunFormat(int ilevel) {
		return abstractNumbering.getLevelRunProperties(ilevel);
	}

	/**
	 * Delegates to the definition's getLevelText, not to a style lookup.
	 */
	public String getStyleName(int ilevel) {
		return abstractNumbering.getLevelText(ilevel);
	}

	public void restartLevel(int ilevel) {
		abstractNumbering.resetLevelsTo(ilevel);
	}

	/**
	 * Delegates to formatLabel; the result does not depend on any level.
	 */
	public String getStyleId() {
		return abstractNumbering.formatLabel();
	}

	public NumberingLevel getLevelByIlvl(Integer ilevel) {
		return abstractNumbering.getLevel(ilevel);
	}

	public NumberingLevel getLevelByStyle(String styleId) {
		return abstractNumbering.findLevelByName(styleId);
	}
	
}
