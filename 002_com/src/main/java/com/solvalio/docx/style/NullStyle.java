/*
 * Answers every ParagraphFormat query with null, so a caller that reads null as "not set here"
 * finds no paragraph formatting at all. It keeps no state, so one object can serve any number of
 * callers.
 */
package com.solvalio.docx.style;

import java.math.BigInteger;

import com.solvalio.layout.measure.Measure;
import com.solvalio.layout.measure.MeasurePair;
import com.solvalio.layout.measure.Proportional;
import com.solvalio.layout.measure.Scalable;
import com.solvalio.docx.layout.indent.IndentOperation;
import com.solvalio.runprops.RunProperties;
import com.solvalio.docx.layout.Alignment;

/**
 * 
 * A paragraph format that sets no properties
 *
 */
public class NullStyle implements ParagraphFormat
{
	/**
	 * Shared instance: with no fields, every NullStyle behaves the same, so callers can use this
	 * one rather than create their own.
	 */
	public static final NullStyle INSTANCE = new NullStyle();

	@Override
	public Measure getSpacingAfter()
	{
		return null;
	}

	@Override
	public Measure getSpacingBefore()
	{
		return null;
	}

	@Override
	public Boolean getAfterAutospacing()
	{
		return null;
	}

	@Override
	public Boolean getBeforeAutospacing()
	{
		return null;
	}

	@Override
	public Proportional getAfterLines()
	{
		return null;
	}

	@Override
	public Proportional getBeforeLines()
	{
		return null;
	}

	@Override
	public MeasurePair getLineSpacing()
	{
		return null;
	}

	@Override
	public String getLineRule()
	{
		return null;
	}

	@Override
	public Measure getLeftIndent()
	{
		return null;
	}

	@Override
	public Measure getRightIndent()
	{
		return null;
	}

	@Override
	public Scalable getFirstLineIndent()
	{
		return null;
	}

	@Override
	public Scalable getHangingIndent()
	{
		return null;
	}

	@Override
	public IndentOperation getNumbering()
	{
		return null;
	}

	@Override
	public BigInteger getNumId()
	{
		return null;
	}

	@Override
	public Integer getNumLevel()
	{
		return null;
	}

	/**
	 * Returns null rather than an empty RunProperties, so a caller must check for null before it
	 * reads any run formatting.
	 */
	@Override
	public RunProperties getRunFormat()
	{
		return null;
	}

	/**
	 * Returns null rather than an empty TabStops, so callers cannot iterate the result without
	 * checking it first.
	 */
	@Override
	public TabStops getTabs()
	{
		return null;
	}

	@Override
	public Boolean getContextualSpacing()
	{
		return null;
	}

	@Override
	public Alignment getAlignment() {

		return null;
	}

	@Override
	public Boolean getPageBreakBefore() {

		return null;
	}

}
