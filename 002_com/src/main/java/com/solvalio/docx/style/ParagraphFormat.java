/*
 * Declares the read-only paragraph properties that a format source answers.
 * CompositeParagraphFormat asks several implementations the same getter and takes the first
 * non-null result, so a null return is what lets a lower-priority source supply the value; getTabs
 * results are merged across sources instead.
 */
package com.solvalio.docx.style;

import com.solvalio.docx.layout.Alignment;
import com.solvalio.docx.layout.indent.IndentOperation;
import com.solvalio.runprops.RunProperties;
import com.solvalio.layout.measure.Measure;
import com.solvalio.layout.measure.MeasurePair;
import com.solvalio.layout.measure.Proportional;
import com.solvalio.layout.measure.Scalable;

import java.math.BigInteger;

/**
 * Paragraph formatting properties. A getter returns null where the
 * property is not set.
 */

public interface ParagraphFormat {

	public abstract Measure getSpacingAfter();

	public abstract Measure getSpacingBefore();

	public abstract Boolean getAfterAutospacing();

	public abstract Boolean getBeforeAutospacing();

	public abstract Proportional getAfterLines();

	public abstract Proportional getBeforeLines();

	public abstract MeasurePair getLineSpacing();

	public abstract String getLineRule();

	public abstract Measure getLeftIndent();

	public abstract Measure getRightIndent();

	public abstract Scalable getFirstLineIndent();

	public abstract Scalable getHangingIndent();

	/**
	 * ParagraphProperties answers this from the hanging and firstLine indent settings.
	 */
	public abstract IndentOperation getNumbering();

	public abstract BigInteger getNumId();

	public abstract Integer getNumLevel();

	public abstract RunProperties getRunFormat();

	public abstract TabStops getTabs();

	public abstract Boolean getContextualSpacing();

	public abstract Alignment getAlignment();

	public abstract Boolean getPageBreakBefore();
}
