/*
 * Turns a shape's placement into StyleProperties answers for layout. One constructor takes a
 * ShapePlacement that is already built. The other parses the shape's inline style string and wrap
 * elements and builds the placement itself. With no placement, isVisible reports true and the
 * guarded getters fall back to false, 0 or FloatSide.NONE. Otherwise the getters read the
 * placement's relative-to settings, alignment, offsets and wrap distances.
 */
package com.solvalio.h.vml;

import com.solvalio.docx.parts.ShapePlacement;
import com.solvalio.layout.measure.Measure;
import com.solvalio.drawing.StyleProperties;
import com.solvalio.layout.LayoutBlock;
import com.solvalio.word.layout.OoxmlUtils;

import java.util.List;
import java.util.Map;

import schemasMicrosoftComOfficeWord.CTWrap;
import schemasMicrosoftComOfficeWord.STWrapType;

public class VmlWrapShape implements StyleProperties
{
	private ShapePlacement anchorInfo;
	private float width, height;
	
	public VmlWrapShape(ShapePlacement shapePlacement, float frameWidth, float frameHeight)
	{
		anchorInfo = shapePlacement;
		width = frameWidth;
		height = frameHeight;
	}
	
	/**
	 * Builds a placement only for a positioned shape that has both width and height in its style.
	 * A missing size leaves width, height and placement unset. A missing or static position keeps
	 * the size but sets no placement, so isVisible reports true.
	 */
	public VmlWrapShape(String style, List<CTWrap> wrap)
	{
		Map<String, String> styleSet = OoxmlUtils.parseStyle(style);
		
		String shapeWidth = styleSet.get("width");
		String shapeHeight = styleSet.get("height");
		String zIndexStr = styleSet.get("z-index");
		// A z-index that does not parse as an integer is ignored, leaving 0.
		int zIndex = 0;
		if (zIndexStr != null)
		{
			try
			{
				zIndex = Integer.parseInt(zIndexStr);
			} catch (NumberFormatException ex) {}
		}
		if (shapeWidth == null || shapeHeight == null)
		{
			return;
		}
		
		width = OoxmlUtils.parseLength(shapeWidth).getPointsExact();
		height = OoxmlUtils.parseLength(shapeHeight).getPointsExact();
		Measure xPos = OoxmlUtils.parseLength(styleSet.get("left"));
		Measure yPos = OoxmlUtils.parseLength(styleSet.get("top"));
		
		Measure marginLeft = OoxmlUtils.parseLength(styleSet.get("margin-left"));
		Measure marginRight = OoxmlUtils.parseLength(styleSet.get("margin-right"));
		Measure marginTop = OoxmlUtils.parseLength(styleSet.get("margin-top"));
		Measure marginBottom = OoxmlUtils.parseLength(styleSet.get("margin-bottom"));
		
		// By default both positions are measured from the margin and both alignments are absolute.
		// Only the recognised style values below change them, and the vertical alignment is never
		// changed.
		ShapePlacement.RelativeTo horizontalRelativeTo = ShapePlacement.RelativeTo.MARGIN;		
		ShapePlacement.RelativeTo verticalRelativeTo = ShapePlacement.RelativeTo.MARGIN;
		ShapePlacement.HorizontalAlign horizontalAlign = ShapePlacement.HorizontalAlign.ABSOLUTE;
		ShapePlacement.VerticalAlign verticalAlign = ShapePlacement.VerticalAlign.ABSOLUTE;
		
		String position = styleSet.get("position");
		if (position == null || position.equals("static"))
		{
			return;
		}
		
		STWrapType.Enum wrapType = null;
		boolean behindText = false;
		
		String alignHorizontal = styleSet.get("mso-position-horizontal");
		String relativeVertical = styleSet.get("mso-position-vertical-relative");
		String relativeHorizontal = styleSet.get("mso-position-horizontal-relative");
		
		// page and text map directly, and line is treated the same as text. Any other value keeps
		// the margin default.
		if (relativeVertical != null)
		{
			if (relativeVertical.equals("page"))
			{
				verticalRelativeTo = ShapePlacement.RelativeTo.PAGE;
			} else if (relativeVertical.equals("text"))
			{
				verticalRelativeTo = ShapePlacement.RelativeTo.TEXT;
			} else if (relativeVertical.equals("line"))
			{
				verticalRelativeTo = ShapePlacement.RelativeTo.TEXT;
			}
		}
		// char maps to COLUMN; unrecognised values keep the margin default.
		if (relativeHorizontal != null)
		{
			if (relativeHorizontal.equals("page"))
			{
				horizontalRelativeTo = ShapePlacement.RelativeTo.PAGE;
			} else if (relativeHorizontal.equals("text"))
			{
				horizontalRelativeTo = ShapePlacement.RelativeTo.TEXT;
			} else if (relativeHorizontal.equals("char"))
			{
				horizontalRelativeTo = ShapePlacement.RelativeTo.COLUMN;
			}
		}
		// Only center is recognised; other horizontal alignments stay ABSOLUTE.
		if (alignHorizontal != null)
		{
			if (alignHorizontal.equals("center"))
			{
				horizontalAlign = ShapePlacement.HorizontalAlign.CENTER;
			}
		}	
		
		// Only the first wrap element is read, and only its wrap type and anchors are used.
		if (wrap != null && !wrap.isEmpty())
		{
			CTWrap wrapDef = wrap.get(0);
			if (wrapDef != null)
			{
				wrapType = wrapDef.getType();
				if (wrapDef.isSetAnchorx())
				{
					// the wrap element's anchor overrides the relative position from the style
					if (wrapDef.getAnchorx().intValue() == 2)
					{
						horizontalRelativeTo = ShapePlacement.RelativeTo.PAGE;
					} else
					{
						horizontalRelativeTo = ShapePlacement.RelativeTo.MARGIN;
					}
				}
				if (wrapDef.isSetAnchory())
				{
					// As with the horizontal anchor, the value 2 selects the page and any other
					// set value selects the margin. With no anchor set, the style's choice stands.
					if (wrapDef.getAnchory().intValue() == 2)
					{
						verticalRelativeTo = ShapePlacement.RelativeTo.PAGE;
					} else
					{
						verticalRelativeTo = ShapePlacement.RelativeTo.MARGIN;
					}
				}														
			}
		}
		// Any wrap type other than NONE sets the behindText flag, which isEditable later reports.
		// With no wrap element it stays false.
		if (wrapType != null && wrapType != STWrapType.NONE)
		{
			behindText = true;
		}
		
		// All lengths reach the placement in points, in the order left, top, then the margins
		// left, right, top and bottom.
		anchorInfo = new ShapePlacement(xPos.getPointsExact(), yPos.getPointsExact(), marginLeft.getPointsExact(), marginRight.getPointsExact(), 
										marginTop.getPointsExact(), marginBottom.getPointsExact(), horizontalRelativeTo, verticalRelativeTo, 
										behindText, horizontalAlign, verticalAlign, zIndex);
	}

	@Override
	public boolean isVisible()
	{
		// No placement means the style lacked a size or a non-static position, or null was passed
		// to the first constructor.
		if (anchorInfo == null)
		{
			return true;
		}
		
		return false;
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
		if (anchorInfo != null && anchorInfo.wrapText)
		{
			return true;
		}
		return false;
	}

	@Override
	public boolean isEditable()
	{
		if (anchorInfo != null && anchorInfo.behindText)
		{
			return true;
		}
		return false;
	}

	@Override
	public LayoutBlock.FloatSide getAlignment()
	{
		return anchorInfo != null ? anchorInfo.wrapMode() : LayoutBlock.FloatSide.NONE;
	}

	@Override
	public float getTextScale()
	{
		// Sum of the placement's horizontal offset and its width field, or 0 without a placement.
		// For example, an offset of 36 and a width of 72 give 108.
		return anchorInfo != null ? anchorInfo.offsetX + anchorInfo.width : 0;
	}

	@Override
	public boolean isBold()
	{
		if (anchorInfo != null && anchorInfo.horizontalRelativeTo == ShapePlacement.RelativeTo.MARGIN)
		{
			return true;
		}
		return false;
	}

	@Override
	public boolean isItalic()
	{
		if (anchorInfo != null && anchorInfo.horizontalRelativeTo == ShapePlacement.RelativeTo.COLUMN)
		{
			return true;
		}
		return false;
	}

	@Override
	public float getSpacingAfter()
	{
		// Sum of the vertical offset and the placement's rotation field, or 0 without a placement.
		return anchorInfo != null ? anchorInfo.offsetY + anchorInfo.rotation : 0;
	}

	@Override
	public boolean isUnderlined()
	{
		if (anchorInfo != null && anchorInfo.verticalRelativeTo == ShapePlacement.RelativeTo.MARGIN)
		{
			return true;
		}
		return false;
	} 

	@Override
	public boolean isStrikethrough()
	{
		if (anchorInfo != null && anchorInfo.verticalRelativeTo == ShapePlacement.RelativeTo.TEXT)
		{
			return true;
		}
		return false;
	}

	@Override
	public boolean isHidden()
	{
		if (anchorInfo != null && anchorInfo.horizontalAlign == ShapePlacement.HorizontalAlign.CENTER)
		{
			return true;
		}
		return false;
	}

	@Override
	public boolean isFlipped()
	{
		if (anchorInfo != null && anchorInfo.horizontalRelativeTo == ShapePlacement.RelativeTo.TEXT)
		{
			return true;
		}
		return false;
	}

	@Override
	public boolean isWrapped()
	{
		// Fixed false here, while AnchorImageInfo reports its layout-in-cell flag.
		return false;
	}

	@Override
	public float getLineHeight()
	{
		return anchorInfo.wrapDistances.top;
	}

	@Override
	public float getCharSpacing()
	{
		return anchorInfo.wrapDistances.left;
	}

	@Override 
	public float getPadding()
	{
		return anchorInfo.wrapDistances.right;
	}

	@Override
	public float getMargin()
	{
		return anchorInfo.wrapDistances.bottom;
	}
	
}
