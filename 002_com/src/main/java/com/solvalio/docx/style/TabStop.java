/*
 * Holds one tab stop's position, alignment and leader. A stop built from a Measure or from points
 * defaults to left alignment with no leader. One read from a CTTabStop maps the OOXML alignment
 * and leader values, falling back to Left and None.
 */
package com.solvalio.docx.style;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTabStop;

import com.solvalio.layout.measure.Measure;
import com.solvalio.layout.measure.TwipsMeasure;

public class TabStop
{
	private Measure position;
	public static enum TabLeader {Dot, Heavy, Hyphen, MiddleDot, None, Underscore};
	public static enum TabAlignment {Left, Right, Center, Decimal, Bar, Clear};
	private TabAlignment alignment;
	private TabLeader leader;
	
	public TabStop(Measure pos)
	{
		if (pos == null)
			throw new IllegalArgumentException("TabStop pos can not be null");
		
		this.position = pos;
		this.alignment = TabAlignment.Left;
		this.leader = TabLeader.None;
	}
	
	/**
	 * Creates a left aligned tab stop with no leader
	 * @param pos A TabStop position in points
	 */
	public TabStop(float pos)
	{
		// Points times 20 gives twips, so 36 points becomes 720 twips.
		this(new TwipsMeasure(pos * 20.0F));
	}
	
	public TabStop(CTTabStop tabStop)
	{
		if (tabStop == null)
		{
			throw new IllegalArgumentException("CTTabStop param can not be null");
		}
		
		// The OOXML pos attribute is already in twips, so it is used unscaled.
		this.position = new TwipsMeasure(tabStop.getPos().intValue());
		
		if (tabStop.isSetLeader())
		{
			// Leader values not listed below fall to None, as does an absent leader.
			switch (tabStop.getLeader().intValue())
			{
			case 2: leader = TabLeader.Dot;
				break;
			case 3: leader = TabLeader.Hyphen;
				break;
			case 4: leader = TabLeader.Underscore;
				break;
			case 5: leader = TabLeader.Heavy;
				break;
			case 6: leader = TabLeader.MiddleDot;
				break;
			default: leader = TabLeader.None; 
			}
		}
		else
		{
			leader = TabLeader.None;
		}
		
		// Values not listed here, including left itself, map to Left.
		switch (tabStop.getVal().intValue())
		{
		case 1: alignment = TabAlignment.Clear;
			break;
		case 3: alignment = TabAlignment.Center;
			break;
		case 4: alignment = TabAlignment.Right;
			break;
		case 5: alignment = TabAlignment.Decimal;
			break;
		case 6: alignment = TabAlignment.Bar;
			break;
		default: alignment = TabAlignment.Left; 
			break;
		}
	}
	
	public Measure getPosition()
	{
		return position;
	}
	
	public TabAlignment getAlignment()
	{
		return alignment;
	}
	
	public TabLeader getLeader()
	{
		return leader;
	}
}
