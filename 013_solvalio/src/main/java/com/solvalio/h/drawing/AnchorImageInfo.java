/*
 * Adapts a floating drawing anchor to StyleProperties, so layout code can read its size and
 * placement through the same getters used for other shapes. The constructor copies the anchor into
 * a ShapePlacement and fixes the bounds once. After that, each getter only reads the placement,
 * the bounds or the layout-in-cell flag. The boolean getters each test one placement field, and
 * the last four float getters expose the wrap distances.
 */
package com.solvalio.h.drawing;

import com.solvalio.docx.parts.ShapePlacement;
import com.solvalio.drawing.StyleProperties;
import com.solvalio.layout.LayoutBlock;

import java.awt.geom.Rectangle2D;

import org.openxmlformats.schemas.drawingml.x2006.main.CTPositiveSize2D;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.CTAnchor;

public class AnchorImageInfo implements StyleProperties
{
	private ShapePlacement positionInfo;
	private Rectangle2D bounds;
	/**
	 * Starts true, but the constructor overwrites it with the anchor's layout-in-cell attribute;
	 * isWrapped reads it back.
	 */
	private boolean layoutInCell = true;
	
	public AnchorImageInfo(CTAnchor anchorImage, Rectangle2D frameBounds)
	{
		positionInfo = new ShapePlacement(anchorImage);
		
		// The extent takes priority over frameBounds. For example, cx 635000 and cy 254000 give a
		// 50 by 20 point box placed at the placement's offsets.
		CTPositiveSize2D extent = anchorImage.getExtent();
		if (extent != null)
		{
			// EMUs to points
			float width = (float)extent.getCx() / 12700.0F;
			float height = (float)extent.getCy() / 12700.0F;
			bounds = new Rectangle2D.Double(positionInfo.offsetX, positionInfo.offsetY, width, height);
		}
		else if (frameBounds != null)
		{
			// With no extent, the caller's frame rectangle is kept, including its position.
			bounds = frameBounds;
		}
		layoutInCell = anchorImage.getLayoutInCell();
	}

	@Override
	public boolean isVisible()
	{
		// Reports false for this anchored form, while InlineImageInfo reports true.
		return false;
	}

	@Override
	public double getWidth()
	{
		return bounds.getWidth();
	}

	@Override
	public double getHeight()
	{
		return bounds.getHeight();
	}

	@Override
	public boolean isJustified()
	{
		return positionInfo.wrapText;
	}

	@Override
	public boolean isEditable()
	{
		return positionInfo.behindText;
	}

	@Override
	public LayoutBlock.FloatSide getAlignment()
	{
		return positionInfo.wrapMode();
	}

	@Override
	public float getTextScale()
	{
		return positionInfo.offsetX;
	}

	@Override
	public boolean isBold()
	{
		// True only when the horizontal offset is measured from the margin. isItalic and isFlipped
		// test the same field for COLUMN and TEXT.
		if (positionInfo.horizontalRelativeTo == ShapePlacement.RelativeTo.MARGIN)
		{	
			return true;
		} 
		return false;
	}

	@Override
	public boolean isItalic()
	{
		if (positionInfo.horizontalRelativeTo == ShapePlacement.RelativeTo.COLUMN)
		{
			return true;
		} 
		return false;
	}

	@Override
	public float getSpacingAfter()
	{
		return positionInfo.offsetY;
	}

	@Override
	public boolean isUnderlined()
	{
		if (positionInfo.verticalRelativeTo == ShapePlacement.RelativeTo.MARGIN)
		{
			return true;
		}
		return false;
	}

	@Override
	public boolean isStrikethrough()
	{
		if (positionInfo.verticalRelativeTo == ShapePlacement.RelativeTo.TEXT)
		{
			return true;
		} 
		return false;
	}

	@Override
	public boolean isHidden()
	{
		if (positionInfo.horizontalAlign == ShapePlacement.HorizontalAlign.CENTER)
		{
			return true;
		} 
		return false;
	}

	@Override
	public boolean isFlipped()
	{
		if (positionInfo.horizontalRelativeTo == ShapePlacement.RelativeTo.TEXT)
		{
			return true;
		} 
		return false;
	}

	@Override
	public boolean isWrapped()
	{
		return layoutInCell;
	}

	@Override
	public float getLineHeight()
	{
		return positionInfo.wrapDistances.top;
	}

	@Override
	public float getCharSpacing()
	{
		return positionInfo.wrapDistances.left;
	}

	@Override
	public float getPadding()
	{
		return positionInfo.wrapDistances.right;
	}

	@Override
	public float getMargin()
	{
		return positionInfo.wrapDistances.bottom;
	}
	
}
