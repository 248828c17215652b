/*
 * A TextRun for exactly one whitespace character whose advance can be widened by setExtraSpace.
 * getKind returns 1 so it can be told apart from word runs.
 */
package com.solvalio.layout.text3;

import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.text.AttributedCharacterIterator;

public class SpaceRun extends TextRun {
	private float extraSpace = 0;

	public SpaceRun(TextLayout layout, AttributedCharacterIterator itr, FontRenderContext frc) {
		super(layout, itr, frc);
		// The superclass has already measured the layout, so an invalid iterator still throws, but
		// only after that work.
		if (itr.getEndIndex() - itr.getBeginIndex() != 1 || !Character.isWhitespace(itr.first()))
			throw new IllegalArgumentException("charItr must only contain a single whitespace character");
	}

	@Override
	public int getKind() {
		return 1;
	}

	/**
	 * Set the extra space added to the advance of this run.
	 */
	public void setExtraSpace(float margin) {
		this.extraSpace = margin;
	}

	@Override
	public float getAdvance() {
		// Only the advance grows; getVisibleAdvance still returns the measured value.
		return super.getAdvance() + extraSpace;
	}
}
