/*
 * Adapts an inline drawing to StyleProperties. Only the size carries data, converted from the
 * extent's EMUs to points in the constructor. Every other getter returns a fixed value such as
 * false, 0 or null.
 */
package com.solvalio.h.drawing;

import com.solvalio.drawing.StyleProperties;
import com.solvalio.layout.LayoutBlock;

import org.openxmlformats.schemas.drawingml.x2006.main.CTPositiveSize2D;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.CTInline;

public class InlineImageInfo implements StyleProperties
{
	private float width, height;
	
	public InlineImageInfo(CTInline inlineImage)
	{
		CTPositiveSize2D extent = inlineImage.getExtent(); 
		// Without an extent, width and height keep their default of 0.
		if (extent != null)
		{
			// EMUs to points
			width = (float)extent.getCx() / 12700.0F;
			height = (float)extent.getCy() / 12700.0F;
		}
	}

	@Override
	public boolean isVisible()
	{
		// Inline images report visible, the opposite of AnchorImageInfo.
		return true;
	}

	@Override
	public double getWidth()
	{
		return width;
	}

	@Override
	public double getHeight()
	{
		return height;
	}

	@Override
	public boolean isJustified()
	{
		return false;
	} 

	@Override
	public boolean isEditable()
	{
		return false;
	}

	@Override
	public LayoutBlock.FloatSide getAlignment()
	{
		// Returns null rather than LayoutBlock.FloatSide.NONE, which VmlWrapShape returns when it
		// has no placement.
		return null;
	}

	@Override
	public float getTextScale()
	{
		return 0;
	}

	@Override
	public boolean isBold()
	{
		return false;
	}

	@Override
	public boolean isItalic()
	{
		return false;
	}

	@Override
	public float getSpacingAfter()
	{
		return 0;
	}

	@Override
	public boolean isUnderlined()
	{
		return false;
	}

	@Override
	public boolean isStrikethrough()
	{
		return false;
	}

	@Override
	public boolean isHidden()
	{
		return false;
	}

	@Override
	public boolean isFlipped()
	{
		return false;
	}

	@Override
	public boolean isWrapped()
	{
		// Fixed false, where the anchored variant reports its layout-in-cell flag.
		return false;
	}

	@Override
	public float getLineHeight()
	{
		return 0;
	}

	@Override
	public float getCharSpacing()
	{
		return 0;
	}

	@Override 
	public float getPadding()
	{
		return 0;
	}

	@Override
	public float getMargin()
	{
		return 0;
	}
}
