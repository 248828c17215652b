package com.solvalio.docx.layout.indent;

import com.solvalio.layout.measure.Measure;
import com.solvalio.layout.measure.PercentScale;
import com.solvalio.layout.measure.Scalable;
import com.solvalio.layout.measure.TwipsMeasure;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTInd;

/**
 * Read-only view over a CTInd. Every getter returns null when its attribute is absent, so callers
 * must treat null as not set rather than as zero.
 */
public class IndentSettings {
	private CTInd indent = CTInd.Factory.newInstance();

	/**
	 * Rejecting null here means the getters never need a null check on indent.
	 */
	public IndentSettings(CTInd ind) {
		if (ind == null) {
			throw new IllegalArgumentException("CTInd value should not be null.");
		}

		indent = ind;

	}

	/**
	 * 
	 * @return right indent value or null if right indent is not set.
	 */
	public Measure getRight() {
		if (indent.isSetRight()) {
			// A new measure is built on every call, and the raw attribute is read as twips.
			return new TwipsMeasure(indent.getRight().intValue());
		}

		return null;
	}

	/**
	 * 
	 * @return right character percentage based adjustment on the widths of the
	 *         characters in the paragraph or null if rightChars was not set.
	 */
	public Scalable getRightChars() {
		if (indent.isSetRightChars()) {
			// Character-based values become a PercentScale, a Scalable applied to a constraint
			// rather than a fixed length.
			return new PercentScale(indent.getRightChars().intValue());
		}

		return null;
	}

	/**
	 * 
	 * @return first line start position value or null if was not set.
	 */
	public Measure getFirstLine() {
		if (indent.isSetFirstLine()) {
			return new TwipsMeasure(indent.getFirstLine().intValue());
		}

		return null;
	}

	/**
	 * 
	 * @return first line character based adjustment.
	 */
	public Scalable getFirstLineChars() {
		if (indent.isSetFirstLineChars()) {
			return new PercentScale(indent.getFirstLineChars().intValue());
		}

		return null;
	}

	/**
	 * 
	 * @return hanging indentation value.
	 */
	public Measure getHanging() {
		if (indent.isSetHanging()) {
			return new TwipsMeasure(indent.getHanging().intValue());
		}

		return null;
	}

	/**
	 * 
	 * @return hanging character based indentation.
	 */
	public Scalable getHangingChars() {
		if (indent.isSetHangingChars()) {
			return new PercentScale(indent.getHangingChars().intValue());
		}

		return null;
	}

	/**
	 * 
	 * @return indent start position.
	 */
	public Measure getLeft() {
		if (indent.isSetLeft()) {
			return new TwipsMeasure(indent.getLeft().intValue());
		}

		return null;
	}

	/**
	 * 
	 * @return indent start character based indentation.
	 */
	public Scalable getLeftChars() {
		if (indent.isSetLeftChars()) {
			return new PercentScale(indent.getLeftChars().intValue());
		}

		return null;
	}
}
