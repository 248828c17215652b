/*
 * Resolves a paragraph style's formatting by inheritance. Each paragraph getter returns this
 * style's own value when it is not null, and otherwise asks basedOn. basedOn may itself be a
 * ParagraphStyle, so a lookup walks up the chain until some style sets the value or the base
 * returns null. Run-level formatting is passed with the same basedOn and the direct formatting to
 * StyleRunProperties. resolve picks this style's numbering level by its style id.
 */
package com.solvalio.docx.style;

import java.math.BigInteger;

import com.solvalio.layout.measure.Measure;
import com.solvalio.layout.measure.MeasurePair;
import com.solvalio.layout.measure.Proportional;
import com.solvalio.layout.measure.Scalable;
import com.solvalio.docx.layout.indent.IndentOperation;
import com.solvalio.runprops.DocxRunProperties;
import com.solvalio.runprops.RunProperties;
import com.solvalio.runprops.StyleRunProperties;
import com.solvalio.docx.layout.Alignment;

public class ParagraphStyle extends StyleRunProperties implements ParagraphStyleResolver
{
	/**
	 * Required; the fallback for every paragraph getter whenever this style's own value is null.
	 */
	private ParagraphAndRunProperties basedOn;

	/**
	 * Any properties the might be set reflect the modifications from the based on style
	 * Any propeties the are null have not changed from what the based on property is
	 */
	private ParagraphProperties paragraphProperties;
	
	/**
	 * This style is derived from basedOn
	 * @param name
	 * @param basedOn
	 * @param paragraphProperties
	 * @param direct Direct formatting directives
	 */
	public ParagraphStyle(String name, ParagraphAndRunProperties basedOn, ParagraphProperties paragraphProperties, DocxRunProperties direct)
	{
		// Java requires the super call first, so StyleRunProperties receives the arguments before
		// the null checks below run.
		super(name, basedOn, direct);
		
		if (basedOn == null)
		{
			throw new IllegalArgumentException("ParagraphAndRunProperties basedOn paramter can not be null.");
		}
		this.basedOn = basedOn;
		
		// Required, so the getters can call it without null checks. A style that overrides nothing
		// passes properties whose getters return null.
		if (paragraphProperties == null)
		{
			throw new IllegalArgumentException("ParagraphProperties param must not be null.");
		}
		this.paragraphProperties = paragraphProperties;
	}
	
	public ParagraphProperties getParagraphProperties()
	{
		return paragraphProperties;
	}

	@Override
	public Measure getSpacingAfter()
	{
		// If this style leaves spacing after unset and its base sets it, the base's Measure is
		// returned. If neither sets it, the result is whatever the base chain returns, possibly
		// null.
		Measure paragraphVal = paragraphProperties.getSpacingAfter();
		
		return paragraphVal != null ? paragraphVal : basedOn.getSpacingAfter();
	}

	@Override
	public Measure getSpacingBefore()
	{
		Measure paragraphVal = paragraphProperties.getSpacingBefore();
		
		return paragraphVal != null ? paragraphVal : basedOn.getSpacingBefore();
	}

	@Override
	public Boolean getAfterAutospacing()
	{
		Boolean paragraphVal = paragraphProperties.getAfterAutospacing();
		
		return paragraphVal != null ? paragraphVal : basedOn.getAfterAutospacing();
	}

	@Override
	public Boolean getBeforeAutospacing()
	{
		Boolean paragraphVal = paragraphProperties.getBeforeAutospacing();

		return paragraphVal != null ? paragraphVal : basedOn.getBeforeAutospacing();
	}

	@Override
	public Proportional getAfterLines()
	{
		Proportional paragraphVal = paragraphProperties.getAfterLines();
		
		return paragraphVal != null ? paragraphVal : basedOn.getAfterLines();
	}

	@Override
	public Proportional getBeforeLines()
	{
		Proportional paragraphVal = paragraphProperties.getBeforeLines();

		return paragraphVal != null ? paragraphVal : basedOn.getBeforeLines();
	}

	@Override
	public MeasurePair getLineSpacing()
	{
		// Line spacing and line rule are inherited separately, so a style can take its spacing
		// from itself and its rule from its base.
		MeasurePair paragraphVal = paragraphProperties.getLineSpacing();
				
		return paragraphVal != null ? paragraphVal : basedOn.getLineSpacing();
	}

	@Override
	public String getLineRule()
	{
		String paragraphVal = paragraphProperties.getLineRule();

		return paragraphVal != null ? paragraphVal : basedOn.getLineRule();
	}

	@Override
	public Measure getLeftIndent()
	{
		Measure paragraphVal = paragraphProperties.getLeftIndent();
	
		return paragraphVal != null ? paragraphVal : basedOn.getLeftIndent();
	}

	@Override
	public Measure getRightIndent()
	{
		Measure paragraphVal = paragraphProperties.getRightIndent();

		return paragraphVal != null ? paragraphVal : basedOn.getRightIndent();
	}

	@Override
	public Scalable getFirstLineIndent()
	{
		// First-line and hanging indents are looked up separately, so one may come from this style
		// and the other from the base, leaving both non-null.
		Scalable paragraphVal = paragraphProperties.getFirstLineIndent();

		return paragraphVal != null ? paragraphVal : basedOn.getFirstLineIndent();
	}

	@Override
	public Scalable getHangingIndent()
	{
		Scalable paragraphVal = paragraphProperties.getHangingIndent();

		return paragraphVal != null ? paragraphVal : basedOn.getHangingIndent();
	}

	@Override
	public IndentOperation getNumbering()
	{
		IndentOperation paragraphVal = paragraphProperties.getNumbering();

		return paragraphVal != null ? paragraphVal : basedOn.getNumbering();
	}

	@Override
	public BigInteger getNumId()
	{
		// numId and the level number are inherited separately; a style may set one and inherit the
		// other.
		BigInteger paragraphVal = paragraphProperties.getNumId();

		return paragraphVal != null ? paragraphVal : basedOn.getNumId();
	}

	@Override
	public Integer getNumLevel()
	{
		Integer paragraphVal = paragraphProperties.getNumLevel();

		return paragraphVal != null ? paragraphVal : basedOn.getNumLevel();
	}

	@Override
	public RunProperties getRunFormat()
	{
		// The run format is replaced as a whole, not merged property by property: once this style
		// supplies any RunProperties object, none of the base's run-format values show through it.
		RunProperties rp = paragraphProperties.getRunFormat();
		
		return rp != null ? rp : basedOn.getRunFormat();
	}

	@Override
	public TabStops getTabs()
	{
		// Tab stops are also replaced as a whole: a TabStops set here hides every stop the base
		// defines.
		TabStops paragraphVal = paragraphProperties.getTabs();

		return paragraphVal != null ? paragraphVal : basedOn.getTabs();
	}

	@Override
	public Boolean getContextualSpacing()
	{
		Boolean paragraphVal = paragraphProperties.getContextualSpacing();

		return paragraphVal != null ? paragraphVal : basedOn.getContextualSpacing();
	}

	@Override
	public Alignment getAlignment()
	{
		Alignment paragraphVal = paragraphProperties.getAlignment();

		return paragraphVal != null ? paragraphVal : basedOn.getAlignment();
	}

	@Override
	public Boolean getPageBreakBefore()
	{
		Boolean paragraphVal = paragraphProperties.getPageBreakBefore();

		return paragraphVal != null ? paragraphVal : basedOn.getPageBreakBefore();
	}

	@Override
	public NumberingLevel resolve(NumberingInstance ni)
	{
		// Asks the numbering instance for the level tied to this style, keyed by the id that
		// getStyleId returns.
		return ni.getLevelByStyle(getStyleId());
	}
}
