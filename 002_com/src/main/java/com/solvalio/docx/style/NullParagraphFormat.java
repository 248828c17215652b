/*
 * A ParagraphStyleResolver whose every method returns null, for use where a format source is
 * required but nothing is set. As a CompositeParagraphFormat source it never wins the
 * first-non-null search and adds no tab stops, so the other sources decide every property.
 */
package com.solvalio.docx.style;

import com.solvalio.docx.layout.Alignment;
import com.solvalio.docx.layout.indent.IndentOperation;
import com.solvalio.runprops.RunProperties;
import com.solvalio.layout.measure.Measure;
import com.solvalio.layout.measure.MeasurePair;
import com.solvalio.layout.measure.Proportional;
import com.solvalio.layout.measure.Scalable;

import java.awt.Color;
import java.math.BigInteger;

public class NullParagraphFormat implements ParagraphStyleResolver {
	/**
	 * Shared instance; the class has no fields, so one object can serve every caller.
	 */
	public static final NullParagraphFormat EMPTY = new NullParagraphFormat();

	@Override
	public Measure fontSize() { return null;	}

	@Override
	public Measure complexScriptSize() {	return null; }

	@Override
	public Color color() { return null; }

	@Override
	public String asciiFont() { return null; }

	@Override
	public String hAnsiFont() { return null; }

	@Override
	public String complexScriptFont() { return null; }

	@Override
	public String eastAsiaFont() { return null; }

	@Override
	public RunProperties.FontHint hint() { return null; }

	@Override
	public Boolean bold() { return null; }

	@Override
	public Boolean italic() { return null; }

	@Override
	public Boolean underline() { return null; }

	@Override
	public Measure getSpacingAfter() { return null; }

	@Override
	public Measure getSpacingBefore() { return null; }

	@Override
	public Boolean getAfterAutospacing() { return null; }

	@Override
	public Boolean getBeforeAutospacing() { return null; }

	@Override
	public Proportional getAfterLines() { return null; }

	@Override
	public Proportional getBeforeLines() { return null; }

	@Override
	public MeasurePair getLineSpacing() { return null; }

	@Override
	public String getLineRule() { return null; }

	@Override
	public Measure getLeftIndent() { return null; }

	@Override
	public Measure getRightIndent() { return null; }

	@Override
	public Scalable getFirstLineIndent() { return null; }

	@Override
	public Scalable getHangingIndent() { return null; }

	@Override
	public IndentOperation getNumbering() {	return null; }

	@Override
	public BigInteger getNumId() {	return null; }

	@Override
	public Integer getNumLevel() {	return null; }

	@Override
	public RunProperties getRunFormat() { return null; }

	/**
	 * Null rather than an empty TabStops, so CompositeParagraphFormat.getTabs skips this source
	 * instead of taking it as the merge base.
	 */
	@Override
	public TabStops getTabs() {	return null; }

	@Override
	public Boolean getContextualSpacing() { return null; }

	/**
	 * Null style id, which CompositeParagraphFormat.getBaseStyleName passes through unchanged.
	 */
	@Override
	public String getStyleId() { return null; }

	@Override
	public Alignment getAlignment() { return null; }

	@Override
	public Boolean getPageBreakBefore() { return null; }

	@Override
	public Integer scale() {	return null; }

	/**
	 * Gives no level for any numbering instance, null included, since the argument is never read.
	 */
	@Override
	public NumberingLevel resolve(NumberingInstance numbering) { return null; }

}
