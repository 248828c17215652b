/*
 * Describes where a floating shape or frame sits and how body text flows around it, with positions
 * and wrap gaps in points. Four constructors fill it from different sources: explicit values, a
 * binary shape anchor record with its escher options, a DrawingML anchor, or frame properties.
 * Each one converts its source's units and reference frames onto the RelativeTo and alignment
 * enums. Layout code then compares placements with sameLayoutAs and asks wrapMode which sides text
 * may occupy. Fields that a constructor does not set keep their Java or declared defaults.
 */
package com.solvalio.docx.parts;

import com.solvalio.layout.LayoutBlock;
import org.apache.poi.ddf2.EscherOptRecord;
import org.apache.poi.ddf2.EscherSimpleProperty;
import org.apache.poi.hwpf.model.FSPA;

import java.math.BigInteger;

import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.CTAnchor;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.CTPosH;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.CTPosV;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.STAlignH;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.STAlignV;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.STRelFromH;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.STRelFromV;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFramePr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STHAnchor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STVAnchor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STWrap;

public class ShapePlacement
{	
	
	/**
	 * Positions in points
	 */
	public float offsetX, offsetY;
	
	/**
	 * Sizes
	 */
	public float width, height;
	
	/**
	 * Rotation and shear
	 */
	public float rotation;
	/**
	 * The three parsing constructors set none of width, height, rotation or shear, so those stay 0
	 * unless assigned afterwards.
	 */
	public float shear;
	
	
	public static class WrapDistances
	{
		/**
		 * Defaults of 9 points on the left and right and 0 above and below apply wherever a source
		 * gives no distance.
		 */
		public float left = 9f, top = 0f, right = 9f, bottom = 0f;
		
		/**
		 * Loads the wrap distances from the escher collection. Note: they are expected in EMUs.
		 * @param opts
		 */
		public WrapDistances(EscherOptRecord opts) {
            // Property ids 900 to 903: left, top, right and bottom wrap distances
            EscherSimpleProperty opt = (EscherSimpleProperty)opts.getEscherPropertyWithID(900);
            if (opt != null)
            {
           	 // Converts EMUs to points at 12700 per point, e.g. 114300 gives 9 points; a missing
           	 // property keeps the default.
           	 left = opt.getPropertyValue() / 12700.0f;
            }

            opt = (EscherSimpleProperty)opts.getEscherPropertyWithID(901);
            if (opt != null)
            {
           	 top = opt.getPropertyValue() / 12700.0f;
            }

            opt = (EscherSimpleProperty)opts.getEscherPropertyWithID(902);
            if (opt != null)
            {
           	 right = opt.getPropertyValue() / 12700.0f;
            }

            opt = (EscherSimpleProperty)opts.getEscherPropertyWithID(903);
            if (opt != null)
            {
           	 bottom = opt.getPropertyValue() / 12700.0f;
            }
			
		}

		public WrapDistances ()
		{
			
		}
		
		/**
		 * Uses exact float equality on all four sides; other must not be null.
		 */
		public boolean sameDistances(WrapDistances other)
		{
			return (other.left == left && other.bottom == bottom && other.right == right && other.top == top);
		}
	}
	
	
	/**
	 * Wrapping distances, in points
	 */
	public WrapDistances wrapDistances;
	
	
	
	public enum RelativeTo {PAGE, MARGIN, TEXT, COLUMN}
	/**
	 * Every constructor assigns both, except the FSPA constructor given a null record, which
	 * leaves them null.
	 */
	public RelativeTo horizontalRelativeTo;
	public RelativeTo verticalRelativeTo;
	
	/**
	 * Whether text wraps around the shape at all, on its left and right sides,
	 * and whether the shape lies behind the text.
	 */
	public boolean wrapText = true, wrapLeft = true, wrapRight = true, behindText = false;
	
	/**
	 * None of the parsing constructors assigns ABSOLUTE, INSIDE or OUTSIDE; those values arrive
	 * only through the first constructor.
	 */
	public static enum HorizontalAlign { ABSOLUTE, LEFT, CENTER, RIGHT, INSIDE, OUTSIDE }; 
	public static enum VerticalAlign { ABSOLUTE, TOP, CENTER, BOTTOM, INSIDE, OUTSIDE };
	
	public HorizontalAlign horizontalAlign;
	public VerticalAlign verticalAlign;

	/**
	 * Set only by the first constructor; the others leave it 0, and sameLayoutAs ignores it.
	 */
	public int zOrder;
	
	
	public ShapePlacement(float x, float y, float width, float height, float rotation, float shear, RelativeTo xRelativeTo, RelativeTo yRelativeTo, boolean wrapText, HorizontalAlign horizontalAlign, VerticalAlign verticalAlign, int zOrder)
	{
		this.offsetX = x;
		this.offsetY = y;
		this.width = width;
		this.height = height;
		this.rotation = rotation;
		this.shear = shear;
		
		horizontalRelativeTo = xRelativeTo;
		verticalRelativeTo = yRelativeTo;
		
		// Starts from the default gaps, since this constructor takes no wrap distances; wrapLeft,
		// wrapRight and behindText keep their declared defaults.
		wrapDistances = new WrapDistances();
		
		this.wrapText = wrapText;
		this.horizontalAlign = horizontalAlign;
		this.verticalAlign = verticalAlign;
		this.zOrder = zOrder;
	}
	
	public ShapePlacement(FSPA fspa, EscherOptRecord opt)
	{
		// With no record only the default wrap distances are set, leaving the offsets at 0 and
		// both reference frames null.
		if (fspa == null)
		{
	        wrapDistances = new WrapDistances();
			return;
		}
			
		// Anchor code 1 maps to PAGE and 2 maps to TEXT, and any other code falls back to MARGIN;
		// the vertical switch below uses the same mapping.
		switch (fspa.getBx())
		{			
			case 1:
				horizontalRelativeTo = RelativeTo.PAGE;
			break;
			case 2:
				horizontalRelativeTo = RelativeTo.TEXT;
			break;
			default:
				horizontalRelativeTo = RelativeTo.MARGIN;
			break;
		}
		switch (fspa.getBy())
		{
			case 1:
				verticalRelativeTo = RelativeTo.PAGE;
			break;
			case 2:
				verticalRelativeTo = RelativeTo.TEXT;
			break;
			default:
				verticalRelativeTo = RelativeTo.MARGIN;
			break;
		}		
		
		// The record stores twips, so dividing by 20 gives points, e.g. 1440 becomes 72.
		offsetX = fspa.getXaLeft() / 20f;
		offsetY = fspa.getYaTop() / 20f;
	
        // opt must be non-null here, because the WrapDistances constructor reads properties from
        // it directly.
        wrapDistances = new WrapDistances(opt);
		
		// Wrap code 3 turns wrapping off entirely. Code 1 clears both side flags, which wrapMode
		// reports as TOP_BOTTOM; otherwise a wrk code of 1 clears the right flag and 2 clears the
		// left one.
		wrapText = fspa.getWr() != 3;
		
		if (fspa.getWr() == 1)
			wrapRight = wrapLeft = false;
		else if (fspa.getWrk() == 1)
			wrapRight = false;
		else if (fspa.getWrk() == 2)
			wrapLeft = false;
		
		behindText = fspa.isFBelowText();
		
	}
	
	@SuppressWarnings("deprecation")
	public ShapePlacement(CTAnchor anchor)
	{
		CTPosH h = anchor.getPositionH();
		int x = h.getPosOffset();		
		
		CTPosV v = anchor.getPositionV();
		int y = v.getPosOffset();
			
		STRelFromH.Enum xRel = h.getRelativeFrom();
		STRelFromV.Enum yRel = v.getRelativeFrom();
		
		// Relative-from values other than page, column and character fall through to MARGIN.
		switch(xRel.intValue())
		{
			case STRelFromH.INT_PAGE:
				horizontalRelativeTo = RelativeTo.PAGE;
			break;
			case STRelFromH.INT_COLUMN:
				horizontalRelativeTo = RelativeTo.COLUMN;
			break;
			case STRelFromH.INT_CHARACTER:
				horizontalRelativeTo = RelativeTo.TEXT;
			break;
			default:
				horizontalRelativeTo = RelativeTo.MARGIN;
			break;
		}
		
		switch(yRel.intValue())
		{
			case STRelFromV.INT_PAGE:
				verticalRelativeTo = RelativeTo.PAGE;
			break;
			// Paragraph and line anchoring both count as TEXT vertically.
			case STRelFromV.INT_PARAGRAPH:
			case STRelFromV.INT_LINE:
				verticalRelativeTo = RelativeTo.TEXT;
			break;
			default:
				verticalRelativeTo = RelativeTo.MARGIN;
			break;
		}

		// The offsets are in EMUs, e.g. 635000 gives 50 points.
		offsetX = x / 12700.0f;
		offsetY = y / 12700.0f;
				
		STAlignH.Enum alignH;
		STAlignV.Enum alignV;
		
		// Alignment is set only when the anchor names one, otherwise horizontalAlign stays null;
		// values other than center and right, such as inside or outside, become LEFT.
		alignH = h.getAlign();
		if (alignH != null)
		{
			switch(alignH.intValue())
			{
				case STAlignH.INT_CENTER:
					horizontalAlign = HorizontalAlign.CENTER;
					break;
				case STAlignH.INT_RIGHT:
					horizontalAlign = HorizontalAlign.RIGHT;
					break;
				case STAlignH.INT_LEFT:
				default:				
					horizontalAlign = HorizontalAlign.LEFT;
				break;
			}
		}

		// Likewise, values other than center and bottom become TOP, and a missing align leaves
		// verticalAlign null.
		alignV = v.getAlign();
		if (alignV != null)
		{
			switch(alignV.intValue())
			{
				case STAlignV.INT_CENTER:
					verticalAlign = VerticalAlign.CENTER;
					break;
				case STAlignV.INT_BOTTOM:
					verticalAlign = VerticalAlign.BOTTOM;					
				break;
				case STAlignV.INT_TOP:
				default:				
					verticalAlign = VerticalAlign.TOP;
				break;
			}
		}

		wrapDistances = new WrapDistances();
		
		wrapDistances.bottom = (float)anchor.getDistB() / 12700f;
		wrapDistances.left = (float)anchor.getDistL() / 12700f;
		wrapDistances.right = (float)anchor.getDistR() / 12700f;
		wrapDistances.top = (float)anchor.getDistT() / 12700f;		
		
		// A wrapNone element disables wrapping, and a wrapTopAndBottom element clears both side
		// flags so that wrapMode returns TOP_BOTTOM; other wrap elements keep both sides enabled.
		behindText = anchor.getBehindDoc();
		wrapText = !anchor.isSetWrapNone(); 
		if (anchor.getWrapTopAndBottom() != null)
			wrapRight = wrapLeft = false;
		
	}

	@SuppressWarnings("deprecation")
	public ShapePlacement(CTFramePr framePr)
	{
		// A missing or unlisted anchor defaults to PAGE on both axes, unlike the other
		// constructors, which fall back to MARGIN.
		STHAnchor.Enum hAnchor = (STHAnchor.Enum) framePr.getHAnchor();
		if (hAnchor != null)
		{
			switch (hAnchor.intValue())
			{
				case STHAnchor.INT_MARGIN:
					horizontalRelativeTo = RelativeTo.MARGIN;
				break;
				case STHAnchor.INT_TEXT:
					horizontalRelativeTo = RelativeTo.TEXT;
				break;
				default:
				case STHAnchor.INT_PAGE:
					horizontalRelativeTo = RelativeTo.PAGE;
				break;
			}
		}
		else
			horizontalRelativeTo = RelativeTo.PAGE;
			

		STVAnchor.Enum vAnchor = (STVAnchor.Enum) framePr.getVAnchor();
		if (vAnchor != null)
		{
			switch (vAnchor.intValue())
			{
				case STVAnchor.INT_MARGIN:
					verticalRelativeTo = RelativeTo.MARGIN;
				break;
				case STVAnchor.INT_TEXT:
					verticalRelativeTo = RelativeTo.TEXT;
				break;
				default:
				case STVAnchor.INT_PAGE:
					verticalRelativeTo = RelativeTo.PAGE;
				break;
			}
		}
		else
			verticalRelativeTo = RelativeTo.PAGE;

		BigInteger value;
		// Frame coordinates are twips; a missing x or y leaves that offset at 0.
		value = framePr.getX();
		if (value != null)
		{
			offsetX = value.floatValue() / 20f;			
		}

		value = framePr.getY();
		if (value != null)
		{
			offsetY = value.floatValue() / 20f;			
		}
		
		wrapDistances = new WrapDistances();

		// One horizontal spacing applies to both left and right, and one vertical spacing to both
		// top and bottom, e.g. 180 twips gives 9 points on each side; absent values keep the 9 and
		// 0 point defaults.
		value = framePr.getHSpace();
		if (value != null)
		{
			float m = value.floatValue() / 20f;
			wrapDistances.left = wrapDistances.right = m;
		}
		
		value = framePr.getVSpace();
		if (value != null)
		{			
			float m = value.floatValue() / 20f;
			wrapDistances.top = wrapDistances.bottom = m;
		}
		
		
		STWrap.Enum wrap = framePr.getWrap();		
		wrapText = true;

		// Only the none value disables wrapping; every other value, and a missing one, keeps it
		// on.
		if (wrap != null)
		{
			switch (wrap.intValue())
			{
				case STWrap.INT_NONE:
					wrapText = false;
					break;
				default:
				break;
			}
		}
	}

	
	public boolean sameLayoutAs ( ShapePlacement pl )
	{
		// Compares offsets, sizes, rotation, shear, reference frames, alignment, wrap distances
		// and the wrapText and behindText flags with exact equality; wrapLeft, wrapRight and
		// zOrder are not compared. Every constructor sets wrapDistances, so the nested comparison
		// has an object to call.
		if (pl.behindText != behindText || pl.wrapText != wrapText || pl.horizontalRelativeTo != horizontalRelativeTo || pl.verticalRelativeTo != verticalRelativeTo ||
			 pl.offsetX != offsetX || pl.shear != shear || pl.width != width || pl.height != height ||
			 pl.rotation != rotation || pl.offsetY != offsetY || !pl.wrapDistances.sameDistances(wrapDistances) ||
			 pl.verticalAlign != verticalAlign || pl.horizontalAlign != horizontalAlign)
		{
			return false;
		}
		return true;
	}

	/**
	 * @return the sides on which text wraps around this shape placement.
	 */
	public LayoutBlock.FloatSide wrapMode()
	{
		// wrapText is not consulted here, so a placement with wrapping off still reports the sides
		// given by its side flags, which is BOTH_SIDES by default.
		if (wrapLeft)
		{
			if (wrapRight)
				return LayoutBlock.FloatSide.BOTH_SIDES;
			return LayoutBlock.FloatSide.LEFT_ONLY;
		}
		if (wrapRight)
			return LayoutBlock.FloatSide.RIGHT_ONLY;
		
		return LayoutBlock.FloatSide.TOP_BOTTOM;
	}
}
