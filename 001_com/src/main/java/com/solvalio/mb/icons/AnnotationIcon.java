/*
 * Draws a family of vector icons on a 40-by-40 design box: a rounded page frame, optional text
 * lines, and one glyph chosen by an integer type code. It also builds the cache key that tells
 * those looks apart. A constructor fixes the size and type, getCacheKey appends a per-type token
 * to the base key, and paintGlyph renders everything with Java2D GeneralPath fills. paintGlyph
 * keeps its saved AffineTransforms on a LinkedList used as a stack, and every branch must leave
 * that stack so the final pop restores the caller's transform. Glyphs that sit over the frame are
 * drawn after either a background-coloured halo stroke or a cleared rectangle, so they stay
 * visible.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

import com.solvalio.pdf.dialogs.ColorUtil;

/**
 * Only the int type chooses what is drawn. size, color, baseIconColor and disabledIconColor are
 * used here without being declared, so they come from BaseIcon. Of them, only size is written by
 * this class.
 */
public class AnnotationIcon extends BaseIcon {
	/**
	 * Codes run from 0 to 15 and are matched by value in both getCacheKey and paintGlyph. Any
	 * other code gets an empty cache token and is painted as a bare frame with the three
	 * base-coloured text lines, since it passes the text-line test and matches no glyph branch.
	 */
	public static final int TEXT = 0;
	public static final int RICH_TEXT = 1;
	public static final int LOCK = 2;
	public static final int PAN_AND_ZOOM = 3;
	public static final int PREVIEW_FORM = 4;
	public static final int RESET_FORM = 5;
	public static final int SANITIZE = 6;
	public static final int READ_OUTLOUD = 7;
	public static final int TIMESTAMP = 8;
	public static final int PM_SINGLE = 9;
	public static final int DWG = 10;
	public static final int DEMO_WATERMARK = 11;
	public static final int SVG = 12;
	public static final int METADATA = 13;
	public static final int TAG_ARTICLE_SVG = 14;
	public static final int XML = 15;
	
	/**
	 * -1 matches none of the codes. Both constructors overwrite it before any painting.
	 */
	int type = -1;
	/**
	 * Read only when type is TIMESTAMP. It picks the cache token and decides whether a plus sign
	 * is painted over the clock.
	 */
	boolean addTimestamp = false;

	/**
	 * Stores the type without checking it against the constants. Passing TIMESTAMP here leaves
	 * addTimestamp false, which gives the plain clock and the TimestampServer token.
	 */
	public AnnotationIcon(int size, int type) {
		super();
		this.size = size;
		this.type = type;
	}
	
	/**
	 * Always builds a TIMESTAMP icon. Passing true adds the plus sign and switches the cache token
	 * from TimestampServer to AddTimestamp.
	 */
	public AnnotationIcon(int size, boolean addTimestamp) {
		super();
		this.size = size;
		this.type = TIMESTAMP;
		this.addTimestamp = addTimestamp;
	}
	
	@Override
	public String getCacheKey() {
		// Stays empty for a code outside the switch, so the key is then just the base key.
		String typeToken = "";
		switch (type) {
		case TEXT:
			typeToken = "Text";
			break;
		case RICH_TEXT:
			typeToken = "RichText";
			break;
		case LOCK:
			typeToken = "Lock";
			break;
		case PAN_AND_ZOOM:
			typeToken = "PanAndZoom";
			break;
		case PREVIEW_FORM:
			typeToken = "PreviewForm";
			break;
		case RESET_FORM:
			typeToken = "ResetForm";
			break;
		case SANITIZE:
			typeToken = "Santize";
			break;
		case READ_OUTLOUD:
			typeToken = "ReadOutloud";
			break;
		case TIMESTAMP:
			typeToken = (addTimestamp ? "AddTimestamp" :"TimestampServer");
			break;
		case PM_SINGLE:
			typeToken = "PMSingle";
			break;
		case DWG:
			typeToken = "DWG";
			break;
		case DEMO_WATERMARK:
			typeToken = "DemoWatermark";
			break;
		case SVG:
			typeToken = "SVG";
			break;
		case METADATA:
			typeToken = "MetaData";
			break;
		case TAG_ARTICLE_SVG:
			// Returns early without the base key, so only the value of getIconHeight separates
			// TAG_ARTICLE_SVG keys. For example, an int height of 24 gives TagArticleSVG24.
			return ("TagArticleSVG" + getIconHeight());
		case XML:
			typeToken =  "XML";
			break;
		}
		// The base key comes first and the token second. For LOCK, the result is the base key
		// followed by Lock.
		return (super.getCacheKey() + typeToken);
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		// Saved transforms; push adds at the head and pop takes from the head. Each branch pops
		// exactly what it pushes, so the last pop returns this first entry. For example,
		// RESET_FORM pushes one extra transform and pops it in its own branch.
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		stack.push(g2d.getTransform());
		
		// A uniform scale of 25.6 maps the 40-unit design box onto 1024 units of the incoming
		// space, because 40 × 25.6 = 1024.
		AffineTransform iconAT = new AffineTransform(25.6F, 0.0F, 0.0F, 25.6F, 0.0F, 0.0F);
		g2d.transform(iconAT);
		
		if (type == RESET_FORM) {
			//Flip vertically within the 40 unit icon box
			AffineTransform mAt = AffineTransform.getScaleInstance(1.0, -1.0);
			// Applied after the scale, the pair maps a point (x, y) to (x, 40 − y). The top text
			// line at y 10 to 12 therefore lands at 28 to 30, while the frame, which spans y 2 to
			// 38, is symmetric and looks unchanged.
			mAt.translate(0.0, -40.0);
			// Saves the unflipped, scaled transform. The RESET_FORM branch pops it so its arrows
			// are drawn upright while the text lines stay mirrored into the lower half.
			stack.push(g2d.getTransform());
			g2d.transform(mAt);
		}
			
		
		// The frame is an outer rounded rectangle from x 6 to 34 and y 2 to 38, plus an inner one
		// inset by 2 units. The inner contour runs the opposite way, so under the non-zero winding
		// rule that new GeneralPath() uses, the inside of the frame stays unfilled.
		GeneralPath iconGP = new GeneralPath();
		
		//General page outline.  Used by all icons
		iconGP.moveTo(31, 38);
		iconGP.lineTo(9, 38);
		iconGP.curveTo(7.35, 38, 6, 36.65, 6, 35);
		iconGP.lineTo(6, 5);
		iconGP.curveTo(6, 3.35, 7.35, 2, 9, 2);
		iconGP.lineTo(31, 2);
		iconGP.curveTo(32.65, 2, 34, 3.35, 34, 5);
		iconGP.lineTo(34, 35);
		iconGP.curveTo(34, 36.65, 32.65, 38, 31, 38);
		iconGP.closePath();
		iconGP.moveTo(9, 4);
		iconGP.curveTo(8.45, 4, 8, 4.45, 8, 5);
		iconGP.lineTo(8, 35);
		iconGP.curveTo(8, 35.55, 8.45, 36, 9, 36);
		iconGP.lineTo(31, 36);
		iconGP.curveTo(31.55, 36, 32, 35.55, 32, 35);
		iconGP.lineTo(32, 5);
		iconGP.curveTo(32, 4.45, 31.55, 4, 31, 4);
		iconGP.lineTo(9, 4);
		iconGP.closePath();
		
		// The frame only ever uses baseIconColor or the disabled colour, never the accent color.
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.fill(iconGP);
		
		// These types use the page but no text lines
		if (type != RICH_TEXT && type != PAN_AND_ZOOM && type != PM_SINGLE && type != DWG && type != XML &&
				type != SVG && type != DEMO_WATERMARK) {
			// Text lines are drawn for TEXT, LOCK, PREVIEW_FORM, RESET_FORM, SANITIZE,
			// READ_OUTLOUD, TIMESTAMP, METADATA, TAG_ARTICLE_SVG and any unlisted code. For
			// RESET_FORM they appear mirrored because of the flip above.
			iconGP = new GeneralPath();
			
			// Top line from x 11 to 29 at y 10 to 12. Its round ends are built from two curves
			// each, with control points half a unit from the corners.
			iconGP.moveTo(28, 12);
			iconGP.lineTo(12, 12);
			iconGP.curveTo(11.45, 12, 11, 11.55, 11, 11);
			iconGP.curveTo(11, 10.45, 11.45, 10, 12, 10);
			iconGP.lineTo(28, 10);
			iconGP.curveTo(28.55, 10, 29, 10.45, 29, 11);
			iconGP.curveTo(29, 11.55, 28.55, 12, 28, 12);
			iconGP.closePath();

			// Uses the accent colour only for TEXT and METADATA. TAG_ARTICLE_SVG keeps the base
			// colour for this top line but takes the accent colour for the two lines below.
			g2d.setPaint(enabled ? ((type != TEXT && type != METADATA) ? baseIconColor : color) : disabledIconColor);
			
			g2d.fill(iconGP);
			
			// This second path holds two shorter lines, from x 11 to 19 at y 22 to 24 and from x
			// 11 to 24 at y 16 to 18, so one fill paints both in the same colour.
			iconGP = new GeneralPath();
			
			iconGP.moveTo(18, 24);
			iconGP.lineTo(12, 24);
			iconGP.curveTo(11.45, 24, 11, 23.55, 11, 23);
			iconGP.curveTo(11, 22.45, 11.45, 22, 12, 22);
			iconGP.lineTo(18, 22);
			iconGP.curveTo(18.55, 22, 19, 22.45, 19, 23);
			iconGP.curveTo(19, 23.55, 18.55, 24, 18, 24);
			iconGP.closePath();
			
			iconGP.moveTo(23, 18);
			iconGP.lineTo(12, 18);
			iconGP.curveTo(11.45, 18, 11, 17.55, 11, 17);
			iconGP.curveTo(11, 16.45, 11.45, 16, 12, 16);
			iconGP.lineTo(23, 16);
			iconGP.curveTo(23.55, 16, 24, 16.45, 24, 17);
			iconGP.curveTo(24, 17.55, 23.55, 18, 23, 18);
			iconGP.closePath();
			
			
			g2d.setPaint(enabled ? ((type != TEXT && type != METADATA && type != TAG_ARTICLE_SVG) ? baseIconColor : color) : disabledIconColor);
			
			g2d.fill(iconGP);
		}
		
		// Default paint for the glyph branches. Branches that stroke a halo first set this paint
		// again before their fill.
		g2d.setPaint(enabled ? color : disabledIconColor);

		iconGP = new GeneralPath();
		
		// Three letter shapes are filled one after another in the accent colour on a page without
		// text lines. Together they span x 9.46 to 30.54 and y 15.86 to 24.14.
		if (type == RICH_TEXT){
			//R
			iconGP.moveTo(14.56, 20.31);
			iconGP.curveTo(15.200001, 19.91, 15.58, 19.22, 15.58, 18.41);
			iconGP.curveTo(15.58, 16.789999, 14.559999, 15.86, 12.79, 15.86);
			iconGP.lineTo(9.46, 15.86);
			iconGP.lineTo(9.46, 24.14);
			iconGP.lineTo(11.46, 24.14);
			iconGP.lineTo(11.46, 21.05);
			iconGP.lineTo(11.87, 21.05);
			iconGP.curveTo(12.62, 21.05, 13.74, 21.05, 13.7699995, 23.849998);
			iconGP.lineTo(13.7699995, 24.14);
			iconGP.lineTo(15.78, 24.14);
			iconGP.lineTo(15.78, 23.849998);
			iconGP.curveTo(15.8, 22.079998, 15.41, 20.939999, 14.559999, 20.309998);
			iconGP.closePath();
			iconGP.moveTo(11.46, 17.7);
			iconGP.lineTo(12.690001, 17.7);
			iconGP.curveTo(13.570001, 17.7, 13.570001, 18.26, 13.570001, 18.45);
			iconGP.curveTo(13.570001, 19.02, 13.290001, 19.29, 12.690001, 19.29);
			iconGP.lineTo(11.460001, 19.29);
			iconGP.lineTo(11.460001, 17.7);
			iconGP.closePath();
			
			g2d.fill(iconGP);
			
			iconGP = new GeneralPath();
			//T
			iconGP.moveTo(23.61, 15.87);
			iconGP.lineTo(23.61, 17.73);
			iconGP.lineTo(21.24, 17.73);
			iconGP.lineTo(21.24, 24.14);
			iconGP.lineTo(19.24, 24.14);
			iconGP.lineTo(19.24, 17.73);
			iconGP.lineTo(16.85, 17.73);
			iconGP.lineTo(16.85, 15.87);
			iconGP.lineTo(23.61, 15.87);
			iconGP.closePath();
			
			g2d.fill(iconGP);
			
			iconGP = new GeneralPath();
			//F
			iconGP.moveTo(26.98, 17.72);
			iconGP.lineTo(26.98, 19.16);
			iconGP.lineTo(30.28, 19.16);
			iconGP.lineTo(30.28, 21);
			iconGP.lineTo(26.98, 21);
			iconGP.lineTo(26.98, 24.14);
			iconGP.lineTo(24.99, 24.14);
			iconGP.lineTo(24.99, 15.86);
			iconGP.lineTo(30.54, 15.86);
			iconGP.lineTo(30.54, 17.72);
			iconGP.lineTo(26.98, 17.72);
			iconGP.closePath();
			
			g2d.fill(iconGP);
		} else if (type == LOCK) {
			// Padlock in the lower right, from x 23 to 38 and y 23 to 38, overlapping the frame's
			// corner. Its two inner contours, the body opening and the shackle opening, run
			// opposite to the outline, so they stay unfilled.
			iconGP.moveTo(36, 38);
			iconGP.lineTo(25, 38);
			iconGP.curveTo(23.9, 38, 23, 37.1, 23, 36);
			iconGP.lineTo(23, 31);
			iconGP.curveTo(23, 29.9, 23.9, 29, 25, 29);
			iconGP.lineTo(26.34, 29);
			iconGP.lineTo(26.34, 27.16);
			iconGP.curveTo(26.34, 24.869999, 28.210001, 23, 30.5, 23);
			iconGP.curveTo(32.79, 23, 34.66, 24.87, 34.66, 27.16);
			iconGP.lineTo(34.66, 29);
			iconGP.lineTo(36, 29);
			iconGP.curveTo(37.1, 29, 38, 29.9, 38, 31);
			iconGP.lineTo(38, 36);
			iconGP.curveTo(38, 37.1, 37.1, 38, 36, 38);
			iconGP.closePath();
			iconGP.moveTo(25, 31);
			iconGP.lineTo(25, 36);
			iconGP.lineTo(36, 36);
			iconGP.lineTo(36, 31);
			iconGP.closePath();
			iconGP.moveTo(28.34, 29);
			iconGP.lineTo(32.66, 29);
			iconGP.lineTo(32.66, 27.16);
			iconGP.curveTo(32.66, 25.97, 31.69, 25, 30.5, 25);
			iconGP.curveTo(29.31, 25, 28.34, 25.97, 28.34, 27.16);
			iconGP.closePath();
			// Strokes the glyph with a 5 unit pen in the background colour before filling it. This
			// leaves a 2.5 unit gap around the glyph, so it stays readable where it overlaps the
			// page outline and text lines. When ColorUtil.colorsMatch reports the background as
			// black, white is used for this halo instead.
			Paint pa = (ColorUtil.colorsMatch(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
			g2d.setPaint(pa);
			// The stroke width is in design units and is scaled with the 25.6 transform. Each side
			// of the halo is therefore 2.5 × 25.6 = 64 units wide in the incoming space.
			BasicStroke bs = new BasicStroke(5F);
			g2d.setStroke(bs);
			g2d.draw(iconGP);
			g2d.setPaint(enabled ? color : disabledIconColor);
			g2d.fill(iconGP);
			
		} else if (type == PAN_AND_ZOOM) {
			// Cross-shaped glyph that spans the full box height, y 0 to 40, and x 4 to 36. It has
			// a hollow centre square from x 17 to 27 and y 13 to 19, because that contour runs
			// opposite to the outline. It is filled straight over the frame with no halo.
			iconGP.moveTo(35, 15);
			iconGP.lineTo(29, 15);
			iconGP.lineTo(29, 13);
			iconGP.curveTo(29, 11.9, 28.1, 11, 27, 11);
			iconGP.lineTo(23, 11);
			iconGP.lineTo(23, 1);
			iconGP.curveTo(23, 0.45, 22.55, 0, 22, 0);
			iconGP.curveTo(21.45, 0, 21, 0.45, 21, 1);
			iconGP.lineTo(21, 11);
			iconGP.lineTo(17, 11);
			iconGP.curveTo(15.9, 11, 15, 11.9, 15, 13);
			iconGP.lineTo(15, 15);
			iconGP.lineTo(5, 15);
			iconGP.curveTo(4.45, 15, 4, 15.45, 4, 16);
			iconGP.curveTo(4, 16.55, 4.45, 17, 5, 17);
			iconGP.lineTo(15, 17);
			iconGP.lineTo(15, 19);
			iconGP.curveTo(15, 20.1, 15.9, 21, 17, 21);
			iconGP.lineTo(21, 21);
			iconGP.lineTo(21, 39);
			iconGP.curveTo(21, 39.55, 21.45, 40, 22, 40);
			iconGP.curveTo(22.55, 40, 23, 39.55, 23, 39);
			iconGP.lineTo(23, 21);
			iconGP.lineTo(27, 21);
			iconGP.curveTo(28.1, 21, 29, 20.1, 29, 19);
			iconGP.lineTo(29, 17);
			iconGP.lineTo(35, 17);
			iconGP.curveTo(35.55, 17, 36, 16.55, 36, 16);
			iconGP.curveTo(36, 15.45, 35.55, 15, 35, 15);
			iconGP.closePath();
			iconGP.moveTo(27, 19);
			iconGP.lineTo(17, 19);
			iconGP.lineTo(17, 13);
			iconGP.lineTo(27, 13);
			iconGP.lineTo(27, 19);
			iconGP.closePath();
			
			g2d.fill(iconGP);
		} else if (type == PREVIEW_FORM) {
			// Eye shape centred at (28, 31.39), spanning x 18 to 38 and y 24.78 to 38. The path
			// holds the outline, the opening, the pupil, the pupil's centre, and a zero-size
			// contour at (35.97, 31.72).
			iconGP.moveTo(28, 38);
			iconGP.curveTo(23.73, 38, 19.66, 33.69, 18.52, 32.37);
			iconGP.curveTo(18.03, 31.8, 18.03, 30.98, 18.52, 30.41);
			iconGP.curveTo(19.67, 29.09, 23.74, 24.779999, 28, 24.779999);
			iconGP.curveTo(32.260002, 24.779999, 36.34, 29.089998, 37.48, 30.41);
			iconGP.curveTo(37.97, 30.98, 37.97, 31.8, 37.48, 32.37);
			iconGP.curveTo(36.329998, 33.69, 32.26, 38, 28, 38);
			iconGP.closePath();
			iconGP.moveTo(20.32, 31.39);
			iconGP.curveTo(22.39, 33.68, 25.41, 36, 28, 36);
			iconGP.curveTo(30.59, 36, 33.61, 33.68, 35.68, 31.39);
			iconGP.curveTo(33.61, 29.099998, 30.59, 26.779999, 28, 26.779999);
			iconGP.curveTo(25.41, 26.779999, 22.39, 29.099998, 20.32, 31.39);
			iconGP.closePath();
			iconGP.moveTo(35.97, 31.72);
			iconGP.curveTo(35.97, 31.72, 35.97, 31.72, 35.97, 31.72);
			iconGP.lineTo(35.97, 31.72);
			iconGP.curveTo(35.97, 31.72, 35.97, 31.72, 35.97, 31.72);
			iconGP.closePath();
			iconGP.moveTo(28, 34.96);
			iconGP.curveTo(26.03, 34.96, 24.43, 33.36, 24.43, 31.39);
			iconGP.curveTo(24.43, 29.419998, 26.03, 27.82, 28, 27.82);
			iconGP.curveTo(29.97, 27.82, 31.57, 29.42, 31.57, 31.39);
			iconGP.curveTo(31.57, 33.36, 29.97, 34.96, 28, 34.96);
			iconGP.closePath();
			iconGP.moveTo(28, 29.82);
			iconGP.curveTo(27.13, 29.82, 26.43, 30.529999, 26.43, 31.39);
			iconGP.curveTo(26.43, 32.25, 27.14, 32.96, 28, 32.96);
			iconGP.curveTo(28.86, 32.96, 29.57, 32.25, 29.57, 31.39);
			iconGP.curveTo(29.57, 30.529999, 28.86, 29.82, 28, 29.82);
			iconGP.closePath();
			
			// Same halo step as the padlock. Because draw strokes every contour, the halo also
			// traces the inner ones.
			Paint pa = (ColorUtil.colorsMatch(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
			g2d.setPaint(pa);
			BasicStroke bs = new BasicStroke(5F);
			g2d.setStroke(bs);
			g2d.draw(iconGP);
			g2d.setPaint(enabled ? color : disabledIconColor);
			g2d.fill(iconGP);
		} else if (type == RESET_FORM) {
			
			// Pops the transform saved before the flip. From here the arrows use the upright
			// scaled space, and the stack holds only the caller's transform for the final pop.
			g2d.setTransform(stack.pop());
			
			// Two curved arrows spanning x 20.68 to 38 and y 1.66 to 17.67. This is the top strip
			// that the flip emptied; only the mirrored line at y 16 to 18 reaches into its lower
			// edge.
			iconGP.moveTo(29.34, 17.66);
			iconGP.curveTo(26.27, 17.66, 23.43, 15.87, 22.11, 13.09);
			iconGP.curveTo(21.94, 12.72, 21.79, 12.34, 21.67, 11.95);
			iconGP.curveTo(21.56, 11.57, 21.47, 11.19, 21.42, 10.8);
			iconGP.lineTo(23.4, 10.52);
			iconGP.curveTo(23.44, 10.81, 23.5, 11.1, 23.59, 11.38);
			iconGP.curveTo(23.68, 11.67, 23.79, 11.96, 23.92, 12.24);
			iconGP.curveTo(24.91, 14.32, 27.04, 15.67, 29.34, 15.67);
			iconGP.curveTo(31.5, 15.67, 33.48, 14.49, 34.54, 12.67);
			iconGP.lineTo(31.34, 12.67);
			iconGP.lineTo(31.34, 10.67);
			iconGP.lineTo(37, 10.67);
			iconGP.curveTo(37.55, 10.67, 38, 11.12, 38, 11.67);
			iconGP.lineTo(38, 17.33);
			iconGP.lineTo(36, 17.33);
			iconGP.lineTo(36, 14.1);
			iconGP.curveTo(34.54, 16.28, 32.05, 17.67, 29.34, 17.67);
			iconGP.closePath();
			iconGP.moveTo(35.28, 8.8);
			iconGP.curveTo(34.86, 5.87, 32.309998, 3.6600003, 29.339998, 3.6600003);
			iconGP.curveTo(27.179998, 3.6600003, 25.199999, 4.84, 24.14, 6.6600003);
			iconGP.lineTo(27.34, 6.6600003);
			iconGP.lineTo(27.34, 8.66);
			iconGP.lineTo(21.68, 8.66);
			iconGP.curveTo(21.130001, 8.66, 20.68, 8.21, 20.68, 7.66);
			iconGP.lineTo(20.68, 2);
			iconGP.lineTo(22.68, 2);
			iconGP.lineTo(22.68, 5.23);
			iconGP.curveTo(24.14, 3.05, 26.630001, 1.6600001, 29.34, 1.6600001);
			iconGP.curveTo(33.3, 1.6600001, 36.7, 4.61, 37.260002, 8.52);
			iconGP.lineTo(35.280003, 8.8);
			iconGP.closePath();
			
			Paint pa = (ColorUtil.colorsMatch(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
			g2d.setPaint(pa);
			BasicStroke bs = new BasicStroke(5F);
			g2d.setStroke(bs);
			g2d.draw(iconGP);
			g2d.setPaint(enabled ? color : disabledIconColor);
			g2d.fill(iconGP);
		} else if (type == SANITIZE) {
			// Tilted glyph spanning x 18 to 38 and y 19.57 to 38, with a base line running right
			// to x 38. Its two inner contours are stroked and filled together with the outline in
			// one draw and one fill.
			iconGP.moveTo(37, 38);
			iconGP.lineTo(22.86, 38);
			iconGP.curveTo(22.6, 38, 22.36, 37.9, 22.18, 37.74);
			iconGP.curveTo(22.18, 37.74, 22.18, 37.74, 22.18, 37.74);
			iconGP.curveTo(22.18, 37.74, 22.16, 37.72, 22.15, 37.710003);
			iconGP.lineTo(19.32, 34.880005);
			iconGP.curveTo(18.15, 33.710007, 18.15, 31.810005, 19.32, 30.640005);
			iconGP.lineTo(29.22, 20.740005);
			iconGP.curveTo(30.39, 19.570005, 32.29, 19.570005, 33.46, 20.740005);
			iconGP.lineTo(36.29, 23.570005);
			iconGP.curveTo(36.86, 24.140005, 37.170002, 24.890005, 37.170002, 25.690006);
			iconGP.curveTo(37.170002, 26.490007, 36.86, 27.240005, 36.29, 27.810005);
			iconGP.lineTo(28.100002, 36.000004);
			iconGP.lineTo(37, 36.000004);
			iconGP.curveTo(37.55, 36.000004, 38, 36.450005, 38, 37.000004);
			iconGP.curveTo(38, 37.550003, 37.55, 38.000004, 37, 38.000004);
			iconGP.closePath();
			iconGP.moveTo(23.27, 36);
			iconGP.lineTo(25.27, 36);
			iconGP.lineTo(31.34, 29.93);
			iconGP.lineTo(27.1, 25.69);
			iconGP.lineTo(20.74, 32.05);
			iconGP.curveTo(20.35, 32.44, 20.35, 33.079998, 20.74, 33.469997);
			iconGP.lineTo(23.279999, 36.01);
			iconGP.closePath();
			iconGP.moveTo(28.51, 24.27);
			iconGP.lineTo(32.75, 28.51);
			iconGP.lineTo(34.87, 26.39);
			iconGP.curveTo(35.059998, 26.199999, 35.16, 25.949999, 35.16, 25.68);
			iconGP.curveTo(35.16, 25.410002, 35.06, 25.16, 34.87, 24.970001);
			iconGP.lineTo(32.04, 22.140001);
			iconGP.curveTo(31.650002, 21.750002, 31.02, 21.750002, 30.62, 22.140001);
			iconGP.lineTo(28.5, 24.260002);
			iconGP.closePath();
			Paint pa = (ColorUtil.colorsMatch(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
			g2d.setPaint(pa);
			BasicStroke bs = new BasicStroke(5F);
			g2d.setStroke(bs);
			g2d.draw(iconGP);
			g2d.setPaint(enabled ? color : disabledIconColor);
			g2d.fill(iconGP);
		} else if (type == READ_OUTLOUD) {
			//Speaker with sound waves
			iconGP.moveTo(26.93, 38);
			iconGP.curveTo(26.61, 38, 26.29, 37.92, 25.99, 37.77);
			iconGP.lineTo(25.83, 37.670002);
			iconGP.lineTo(21.24, 34.050003);
			iconGP.lineTo(18.619999, 34.050003);
			iconGP.curveTo(17.519999, 34.050003, 16.63, 33.160004, 16.63, 32.06);
			iconGP.lineTo(16.63, 28.510002);
			iconGP.curveTo(16.63, 27.410002, 17.519999, 26.520002, 18.619999, 26.520002);
			iconGP.lineTo(21.239998, 26.520002);
			iconGP.lineTo(25.989998, 22.800003);
			iconGP.curveTo(26.629997, 22.470003, 27.369997, 22.490004, 27.989998, 22.870003);
			iconGP.curveTo(28.629997, 23.260002, 29.009998, 23.940002, 29.009998, 24.690002);
			iconGP.lineTo(29.009998, 35.88);
			iconGP.curveTo(29.009998, 36.64, 28.63, 37.32, 27.989998, 37.7);
			iconGP.curveTo(27.659998, 37.9, 27.299997, 38, 26.929998, 38);
			iconGP.closePath();
			iconGP.moveTo(22.58, 32.56);
			iconGP.lineTo(26.93, 35.980003);
			iconGP.curveTo(26.93, 35.980003, 27, 35.930004, 27, 35.870003);
			iconGP.lineTo(27, 24.680004);
			iconGP.curveTo(27, 24.610004, 26.97, 24.580004, 26.95, 24.570004);
			iconGP.lineTo(26.95, 24.570004);
			iconGP.curveTo(26.95, 24.570004, 22.59, 28.000004, 22.59, 28.000004);
			iconGP.lineTo(22.59, 32.560005);
			iconGP.closePath();
			iconGP.moveTo(18.62, 28.52);
			iconGP.lineTo(18.62, 32.06);
			iconGP.curveTo(18.62, 32.06, 20.580002, 32.06, 20.580002, 32.06);
			iconGP.lineTo(20.580002, 28.53);
			iconGP.lineTo(18.620003, 28.53);
			iconGP.closePath();
			iconGP.moveTo(35.15, 36);
			iconGP.curveTo(34.920002, 36, 34.7, 35.92, 34.510002, 35.77);
			iconGP.curveTo(34.090004, 35.41, 34.030003, 34.78, 34.390003, 34.36);
			iconGP.curveTo(35.430004, 33.12, 36.000004, 31.54, 36.000004, 29.92);
			iconGP.curveTo(36.000004, 28.3, 35.430004, 26.72, 34.390003, 25.48);
			iconGP.curveTo(34.040005, 25.06, 34.090004, 24.43, 34.510002, 24.07);
			iconGP.curveTo(34.940002, 23.71, 35.56, 23.77, 35.920002, 24.19);
			iconGP.curveTo(37.260002, 25.79, 38, 27.82, 38, 29.91);
			iconGP.curveTo(38, 32, 37.26, 34.03, 35.92, 35.63);
			iconGP.curveTo(35.719997, 35.870003, 35.44, 35.99, 35.149998, 35.99);
			iconGP.closePath();
			iconGP.moveTo(31.94, 34.33);
			iconGP.curveTo(31.730001, 34.33, 31.52, 34.260002, 31.34, 34.13);
			iconGP.curveTo(30.9, 33.8, 30.81, 33.170002, 31.14, 32.73);
			iconGP.curveTo(31.699999, 31.98, 32, 31.1, 32, 30.17);
			iconGP.curveTo(32, 29.24, 31.7, 28.35, 31.14, 27.6);
			iconGP.curveTo(30.81, 27.16, 30.9, 26.53, 31.34, 26.2);
			iconGP.curveTo(31.78, 25.87, 32.41, 25.960001, 32.74, 26.400002);
			iconGP.curveTo(33.56, 27.500002, 34, 28.800001, 34, 30.160002);
			iconGP.curveTo(34, 31.520002, 33.57, 32.83, 32.74, 33.920002);
			iconGP.curveTo(32.54, 34.18, 32.24, 34.320004, 31.940002, 34.320004);
			iconGP.closePath();
			
			Paint pa = (ColorUtil.colorsMatch(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
			g2d.setPaint(pa);
			BasicStroke bs = new BasicStroke(5F);
			g2d.setStroke(bs);
			g2d.draw(iconGP);

			g2d.setPaint(enabled ? color : disabledIconColor);
			g2d.fill(iconGP);
		} else if (type == TIMESTAMP) {
			// A ring of outer radius 8.5 and inner radius 6.5 about (29.5, 29.5). The inner circle
			// runs opposite to the outer one, so the band between them is all that fills. A hand
			// contour is added from the centre.
			iconGP.moveTo(29.5, 38);
			iconGP.curveTo(24.81, 38, 21, 34.19, 21, 29.5);
			iconGP.curveTo(21, 24.81, 24.81, 21, 29.5, 21);
			iconGP.curveTo(34.19, 21, 38, 24.81, 38, 29.5);
			iconGP.curveTo(38, 34.19, 34.19, 38, 28.5, 38);
			iconGP.closePath();
			iconGP.moveTo(29.5, 23);
			iconGP.curveTo(25.92, 23, 23, 25.921, 23, 29.5);
			iconGP.curveTo(23, 33.08, 25.92, 36, 29.5, 36);
			iconGP.curveTo(33.08, 36, 36, 33.08, 36, 29.5);
			iconGP.curveTo(36, 25.92, 33.08, 23, 29.5, 23);
			iconGP.closePath();
			iconGP.moveTo(31.5, 32.44);
			iconGP.curveTo(31.33, 32.44, 31.15, 32.399998, 30.99, 32.3);
			iconGP.lineTo(28.99, 31.109999);
			iconGP.curveTo(28.69, 30.929998, 28.5, 30.599998, 28.5, 30.249998);
			iconGP.lineTo(28.5, 25.439999);
			iconGP.curveTo(28.5, 24.89, 28.95, 24.439999, 29.5, 24.439999);
			iconGP.curveTo(30.05, 24.439999, 30.5, 24.89, 30.5, 25.439999);
			iconGP.lineTo(30.5, 29.679998);
			iconGP.lineTo(32.01, 30.579998);
			iconGP.curveTo(32.48, 30.859999, 32.64, 31.479998, 32.359997, 31.949999);
			iconGP.curveTo(32.17, 32.26, 31.839996, 32.44, 31.499996, 32.44);
			iconGP.closePath();
			
			Paint pa = (ColorUtil.colorsMatch(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
			g2d.setPaint(pa);
			BasicStroke bs = new BasicStroke(5F);
			g2d.setStroke(bs);
			g2d.draw(iconGP);
			
			g2d.setPaint(enabled ? color : disabledIconColor);
			g2d.fill(iconGP);
			
			
			// The plus sign is centred at (34.94, 34.66) on the clock's lower right. It is haloed
			// after the clock is already filled, so its background-coloured halo cuts a 2.5-unit
			// border into the clock where the two meet.
			if (addTimestamp){
				iconGP = new GeneralPath();
				//Plus symbol on top of the clock
				iconGP.moveTo(34.94, 38.17);
				iconGP.curveTo(34.39, 38.17, 33.94, 37.719997, 33.94, 37.17);
				iconGP.lineTo(33.94, 35.66);
				iconGP.lineTo(32.43, 35.66);
				iconGP.curveTo(31.880001, 35.66, 31.43, 35.21, 31.43, 34.66);
				iconGP.curveTo(31.43, 34.11, 31.880001, 33.66, 32.43, 33.66);
				iconGP.lineTo(33.94, 33.66);
				iconGP.lineTo(33.94, 32.15);
				iconGP.curveTo(33.94, 31.600002, 34.39, 31.150002, 34.94, 31.150002);
				iconGP.curveTo(35.489998, 31.150002, 35.94, 31.600002, 35.94, 32.15);
				iconGP.lineTo(35.94, 33.66);
				iconGP.lineTo(37.449997, 33.66);
				iconGP.curveTo(37.999996, 33.66, 38.449997, 34.11, 38.449997, 34.66);
				iconGP.curveTo(38.449997, 35.21, 37.999996, 35.66, 37.449997, 35.66);
				iconGP.lineTo(35.94, 35.66);
				iconGP.lineTo(35.94, 37.17);
				iconGP.curveTo(35.94, 37.719997, 35.489998, 38.17, 34.94, 38.17);
				iconGP.closePath();
				
				pa = (ColorUtil.colorsMatch(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
				g2d.setPaint(pa);
				bs = new BasicStroke(5F);
				g2d.setStroke(bs);
				g2d.draw(iconGP);
				
				g2d.setPaint(enabled ? color : disabledIconColor);
				g2d.fill(iconGP);
			}
		} else if (type == PM_SINGLE) {
			// Four accent-coloured lines, each 2 units tall, at y 7, 12, 17 and 22 on a page
			// without the usual text lines. The second line is shorter and ends at x 23 instead of
			// 29.
			iconGP.moveTo(28, 9);
			iconGP.lineTo(12, 9);
			iconGP.curveTo(11.45, 9, 11, 8.55, 11, 8);
			iconGP.curveTo(11, 7.45, 11.45, 7, 12, 7);
			iconGP.lineTo(28, 7);
			iconGP.curveTo(28.55, 7, 29, 7.45, 29, 8);
			iconGP.curveTo(29, 8.55, 28.55, 9, 28, 9);
			iconGP.closePath();
			iconGP.moveTo(22, 14);
			iconGP.lineTo(12, 14);
			iconGP.curveTo(11.45, 14, 11, 13.55, 11, 13);
			iconGP.curveTo(11, 12.45, 11.45, 12, 12, 12);
			iconGP.lineTo(22, 12);
			iconGP.curveTo(22.55, 12, 23, 12.45, 23, 13);
			iconGP.curveTo(23, 13.55, 22.55, 14, 22, 14);
			iconGP.closePath();
			iconGP.moveTo(28, 19);
			iconGP.lineTo(12, 19);
			iconGP.curveTo(11.45, 19, 11, 18.55, 11, 18);
			iconGP.curveTo(11, 17.45, 11.45, 17, 12, 17);
			iconGP.lineTo(28, 17);
			iconGP.curveTo(28.55, 17, 29, 17.45, 29, 18);
			iconGP.curveTo(29, 18.55, 28.55, 19, 28, 19);
			iconGP.closePath();
			iconGP.moveTo(28, 24);
			iconGP.lineTo(12, 24);
			iconGP.curveTo(11.45, 24, 11, 23.55, 11, 23);
			iconGP.curveTo(11, 22.45, 11.45, 22, 12, 22);
			iconGP.lineTo(28, 22);
			iconGP.curveTo(28.55, 22, 29, 22.45, 29, 23);
			iconGP.curveTo(29, 23.55, 28.55, 24, 28, 24);
			iconGP.closePath();
			
			g2d.fill(iconGP);
		} else if (type == DWG) {
			// The first contour, from x 3.45 to 6.73, sits inside the first letter. Next comes the
			// label outline, from x 0 to 30 and y 17 to 30, which extends past the frame's left
			// edge at x 6, and then the three letter shapes.
			iconGP.moveTo(6.73, 23.44);
			iconGP.curveTo(6.73, 24.01, 6.61, 24.810001, 6.04, 25.37);
			iconGP.curveTo(5.58, 25.83, 4.89, 26.060001, 4, 26.060001);
			iconGP.lineTo(3.45, 26.060001);
			iconGP.lineTo(3.45, 20.93);
			iconGP.lineTo(3.91, 20.93);
			iconGP.curveTo(5.78, 20.93, 6.73, 21.77, 6.73, 23.44);
			iconGP.closePath();
			iconGP.moveTo(30, 19);
			iconGP.lineTo(30, 28);
			iconGP.curveTo(30, 29.1, 29.1, 30, 28, 30);
			iconGP.lineTo(2, 30);
			iconGP.curveTo(0.9, 30, 0, 29.1, 0, 28);
			iconGP.lineTo(0, 19);
			iconGP.curveTo(0, 17.9, 0.9, 17, 2, 17);
			iconGP.lineTo(28, 17);
			iconGP.curveTo(29.1, 17, 30, 17.9, 30, 19);
			iconGP.closePath();
			iconGP.moveTo(8.49, 23.43);
			iconGP.curveTo(8.49, 22.28, 8.11, 21.3, 7.389999, 20.59);
			iconGP.curveTo(6.579999, 19.79, 5.369999, 19.37, 3.8899994, 19.37);
			iconGP.lineTo(1.6899996, 19.37);
			iconGP.lineTo(1.6899996, 27.640001);
			iconGP.lineTo(3.9299994, 27.640001);
			iconGP.curveTo(9.9799995, 27.640001, 4.0399995, 27.640001, 4.0999994, 27.640001);
			iconGP.curveTo(5.429999, 27.640001, 6.539999, 27.240002, 7.32, 26.490002);
			iconGP.curveTo(8.09, 25.730001, 8.49, 24.670002, 8.49, 23.420002);
			iconGP.closePath();
			iconGP.moveTo(20.21, 19.37);
			iconGP.lineTo(18.33, 19.37);
			iconGP.lineTo(16.97, 25.490002);
			iconGP.lineTo(15.64, 19.370003);
			iconGP.lineTo(13.3, 19.370003);
			iconGP.lineTo(11.99, 25.440002);
			iconGP.lineTo(10.62, 19.370003);
			iconGP.lineTo(8.73, 19.370003);
			iconGP.lineTo(10.799999, 27.640003);
			iconGP.lineTo(13.169998, 27.640003);
			iconGP.lineTo(14.479998, 21.760002);
			iconGP.lineTo(15.829998, 27.640003);
			iconGP.lineTo(18.21, 27.640003);
			iconGP.lineTo(20.21, 19.370003);
			iconGP.closePath();
			iconGP.moveTo(28.31, 23.24);
			iconGP.lineTo(23.9, 23.24);
			iconGP.lineTo(23.9, 24.81);
			iconGP.lineTo(26.52, 24.81);
			iconGP.curveTo(26.35, 25.63, 25.54, 26.24, 24.61, 26.24);
			iconGP.curveTo(22.970001, 26.24, 22.240002, 24.86, 22.240002, 23.5);
			iconGP.curveTo(22.240002, 22.71, 22.54, 21.93, 23.050001, 21.42);
			iconGP.curveTo(23.460001, 21.02, 23.980001, 20.81, 24.560001, 20.81);
			iconGP.lineTo(24.580002, 20.81);
			iconGP.curveTo(25.780003, 20.82, 26.380001, 21.609999, 26.530003, 22.27);
			iconGP.lineTo(26.560003, 22.390001);
			iconGP.lineTo(28.300003, 22.390001);
			iconGP.lineTo(28.280003, 22.230001);
			iconGP.curveTo(28.130003, 20.77, 26.770002, 19.210001, 24.570004, 19.2);
			iconGP.curveTo(23.450003, 19.18, 22.430004, 19.61, 21.670004, 20.36);
			iconGP.curveTo(20.880003, 21.140001, 20.450005, 22.230001, 20.450005, 23.42);
			iconGP.curveTo(20.450005, 25.44, 21.540005, 27.8, 24.590004, 27.8);
			iconGP.curveTo(25.690004, 27.8, 26.600004, 27.31, 27.120005, 26.47);
			iconGP.lineTo(27.280005, 27.64);
			iconGP.lineTo(28.310005, 27.64);
			iconGP.lineTo(28.310005, 23.24);
			iconGP.closePath();
			
			// Clears x 0 to 20 over the label's height, y 17 to 30, in the halo colour before the
			// label is filled. This removes the frame's left edge, x 6 to 8, from behind that part
			// of the label.
			Paint pa = (ColorUtil.colorsMatch(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
			g2d.setPaint(pa);
			g2d.fill(new Rectangle2D.Double(0.0, 17.0, 20.0, 13.0));
			g2d.setPaint(enabled ? color : disabledIconColor);
			g2d.fill(iconGP);
			
		} else if (type == DEMO_WATERMARK) {
			// Bar from x 8 to 32 and y 6 to 10 across the top of the page, filled in the accent
			// colour under the 25.6 scale.
			iconGP.moveTo(32.00159, 10);
			iconGP.lineTo(8, 10);
			iconGP.lineTo(8, 6);
			iconGP.lineTo(32.00159, 6);
			iconGP.closePath();
			
			g2d.fill(iconGP);
			
			// Restart from the original transform; iconGP keeps the bar above
			g2d.setTransform(stack.pop());
			// After the pop the stack is empty. Pushing the caller's transform back keeps the
			// final pop at the end of paintGlyph valid.
			AffineTransform paStack = g2d.getTransform();
			stack.push(paStack);
			
			// The three transforms compose from the caller's transform, not from the 25.6 scale.
			// For example, the emblem's seam at x −8.414 becomes 5.064, then 19.14, then 514.3,
			// which is 514.3 / 25.6 ≈ 20.1 design units, the page's middle. A y of 40 likewise
			// lands near 674, or about 26.3 design units.
			g2d.transform(new AffineTransform(12.5, 0.0, 0.0, 12.5, 275.0, 325.0));
			paStack = g2d.getTransform();
			stack.push(paStack);
			g2d.transform(new AffineTransform(3.779528F, 0.0F, 0.0F, 3.779528F, 0.0F, -3.6044387e-06F));
			paStack = g2d.getTransform();
			stack.push(paStack);
			g2d.transform(new AffineTransform(0.7593146F, 0.0F, 0.0F, 0.7593146F, 11.45342F, -22.982546F));
			// Appended to the same iconGP that still holds the bar. The fill below therefore
			// paints this contour and the bar together, both under the stacked transforms and in
			// baseIconColor.
			iconGP.moveTo(-12.051735, 42.653625);
			iconGP.lineTo(-12.051735, 38.917576);
			iconGP.curveTo(-12.051735, 38.893394, -12.043035, 38.870056, -12.027125, 38.851826);
			iconGP.curveTo(-12.011516, 38.833565, -11.989555, 38.821667, -11.965745, 38.818245);
			iconGP.curveTo(-10.664524, 38.62481, -9.43818, 38.08712, -8.413449, 37.26059);
			iconGP.lineTo(-8.413449, 35.88293);
			iconGP.curveTo(-9.490568, 37.018444, -10.942866, 37.722897, -12.499674, 37.865086);
			iconGP.curveTo(-12.652339, 37.876965, -12.794949, 37.945885, -12.899195, 38.05815);
			iconGP.curveTo(-13.003441, 38.170414, -13.061648, 38.317814, -13.062443, 38.471165);
			iconGP.lineTo(-13.062443, 43.229828);
			iconGP.curveTo(-13.062178, 43.309917, -13.046303, 43.38916, -13.015613, 43.46306);
			iconGP.curveTo(-12.9846525, 43.53693, -12.939672, 43.604027, -12.883057, 43.660465);
			iconGP.curveTo(-12.826437, 43.716927, -12.758967, 43.761616, -12.685148, 43.79204);
			iconGP.curveTo(-12.611328, 43.82247, -12.531954, 43.838, -12.45205, 43.83773);
			iconGP.curveTo(-12.43379, 43.837677, -12.41527, 43.836777, -12.39702, 43.83503);
			iconGP.curveTo(-10.948426, 43.7052, -9.566772, 43.164734, -8.413453, 42.27687);
			iconGP.lineTo(-8.413453, 40.9338);
			iconGP.curveTo(-9.373626, 41.887012, -10.602086, 42.522385, -11.93347, 42.754265);
			iconGP.curveTo(-11.94802, 42.756664, -11.9630995, 42.755863, -11.97713, 42.751865);
			iconGP.curveTo(-11.99142, 42.747967, -12.00465, 42.740917, -12.01602, 42.731335);
			iconGP.curveTo(-12.02713, 42.721733, -12.03613, 42.709854, -12.0424795, 42.696404);
			iconGP.curveTo(-12.048579, 42.682983, -12.05178, 42.668354, -12.05178, 42.653564);
			iconGP.closePath();
			
			// Every later emblem piece reuses this paint, because no fill after it changes the
			// colour.
			g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
			g2d.fill(iconGP);
			
			iconGP = new GeneralPath(); // iconGP is reinitialized
			iconGP.moveTo(-4.775694, 40.32331);
			iconGP.curveTo(-4.6264687, 40.29955, -4.4756565, 40.2809, -4.3232565, 40.267403);
			iconGP.curveTo(-4.171386, 40.254913, -4.029834, 40.185802, -3.926646, 40.073753);
			iconGP.curveTo(-3.8231938, 39.961704, -3.7655149, 39.814884, -3.7652502, 39.6623);
			iconGP.lineTo(-3.7652502, 34.90112);
			iconGP.curveTo(-3.7652502, 34.82106, -3.7813902, 34.741814, -3.812081, 34.667915);
			iconGP.curveTo(-3.8430371, 34.594017, -3.888016, 34.526947, -3.9446373, 34.47048);
			iconGP.curveTo(-4.0012584, 34.414043, -4.0684624, 34.36933, -4.1425457, 34.338932);
			iconGP.curveTo(-4.216365, 34.308502, -4.295475, 34.292973, -4.375379, 34.293243);
			iconGP.curveTo(-4.3939, 34.293297, -4.412421, 34.294197, -4.430677, 34.295944);
			iconGP.curveTo(-5.8792706, 34.425774, -7.260925, 34.96624, -8.414244, 35.854076);
			iconGP.lineTo(-8.414244, 37.19718);
			iconGP.curveTo(-7.454071, 36.243965, -6.2256107, 35.608597, -4.894227, 35.376717);
			iconGP.curveTo(-4.879675, 35.374317, -4.864594, 35.37512, -4.850306, 35.379017);
			iconGP.curveTo(-4.836283, 35.38302, -4.823054, 35.389996, -4.811677, 35.39958);
			iconGP.curveTo(-4.800564, 35.40918, -4.791304, 35.42106, -4.785219, 35.43451);
			iconGP.curveTo(-4.778869, 35.447918, -4.775689, 35.46255, -4.775689, 35.47735);
			iconGP.lineTo(-4.775689, 39.213398);
			iconGP.curveTo(-4.775954, 39.237556, -4.784689, 39.260918, -4.8002954, 39.27915);
			iconGP.curveTo(-4.81617, 39.29741, -4.8381305, 39.309307, -4.8619432, 39.31273);
			iconGP.curveTo(-6.163164, 39.506165, -7.389243, 40.043854, -8.414239, 40.870384);
			iconGP.lineTo(-8.414239, 42.248043);
			iconGP.curveTo(-7.4455996, 41.223022, -6.166868, 40.546535, -4.775689, 40.323303);
			iconGP.closePath();
			
			g2d.fill(iconGP);
			
			iconGP = new GeneralPath(); // iconGP is reinitialized
			iconGP.moveTo(-14.073152, 38.349358);
			iconGP.lineTo(-14.073152, 34.51454);
			iconGP.curveTo(-14.073152, 34.487473, -14.062302, 34.46154, -14.043252, 34.442413);
			iconGP.curveTo(-14.024202, 34.423283, -13.998272, 34.412544, -13.971282, 34.412575);
			iconGP.curveTo(-13.967282, 34.412575, -13.963382, 34.412815, -13.959372, 34.41326);
			iconGP.curveTo(-11.832122, 34.680016, -9.86759, 35.692257, -8.413441, 37.270866);
			iconGP.lineTo(-8.413441, 35.849895);
			iconGP.curveTo(-10.091693, 34.37315, -12.210212, 33.493835, -14.438797, 33.34887);
			iconGP.curveTo(-14.518437, 33.343967, -14.598341, 33.35477, -14.673747, 33.38073);
			iconGP.curveTo(-14.749157, 33.40669, -14.818739, 33.4473, -14.878535, 33.500217);
			iconGP.curveTo(-14.938335, 33.553158, -14.987014, 33.617348, -15.022203, 33.689182);
			iconGP.curveTo(-15.057134, 33.76102, -15.077764, 33.839043, -15.082793, 33.918842);
			iconGP.curveTo(-15.083323, 33.93127, -15.083893, 33.94374, -15.083893, 33.956234);
			iconGP.lineTo(-15.083893, 38.718708);
			iconGP.curveTo(-15.083364, 38.899498, -15.014043, 39.07325, -14.889954, 39.20464);
			iconGP.curveTo(-14.766129, 39.336033, -14.597059, 39.415195, -14.416879, 39.426018);
			iconGP.curveTo(-12.129026, 39.587574, -9.985637, 40.60651, -8.413483, 42.280052);
			iconGP.lineTo(-8.413483, 40.871754);
			iconGP.curveTo(-9.976906, 39.508938, -11.921858, 38.662933, -13.9826975, 38.44931);
			iconGP.curveTo(-14.007567, 38.44681, -14.030587, 38.43529, -14.047257, 38.41682);
			iconGP.curveTo(-14.063928, 38.39835, -14.073188, 38.374332, -14.073188, 38.34938);
			iconGP.closePath();
			
			g2d.fill(iconGP);
			
			iconGP = new GeneralPath(); // iconGP is reinitialized
			
			// Small four-curve pieces sit astride the seam at x −8.41, one near y 36.5 and one
			// near y 41.6. Each is filled on its own path, like the bands.
			iconGP.moveTo(-9.157458, 36.554344);
			iconGP.curveTo(-9.294777, 36.660362, -9.436329, 36.7608, -9.582379, 36.85568);
			iconGP.curveTo(-9.316473, 37.07859, -9.064325, 37.317272, -8.826994, 37.570423);
			iconGP.curveTo(-8.687294, 37.473194, -8.551562, 37.37135, -8.419006, 37.264854);
			iconGP.curveTo(-8.651839, 37.014454, -8.898432, 36.777256, -9.157458, 36.554344);
			iconGP.closePath();
			
			
			g2d.fill(iconGP);
			
			iconGP = new GeneralPath(); // iconGP is reinitialized
			iconGP.moveTo(-9.160104, 41.571533);
			iconGP.curveTo(-9.3011265, 41.675064, -9.4463825, 41.773067, -9.595344, 41.865562);
			iconGP.curveTo(-9.325733, 42.087467, -9.069881, 42.32541, -8.828846, 42.57814);
			iconGP.curveTo(-8.686765, 42.48313, -8.549181, 42.38232, -8.414244, 42.278263);
			iconGP.curveTo(-8.649458, 42.028946, -8.898696, 41.79299, -9.160104, 41.571533);
			iconGP.closePath();
			
			g2d.fill(iconGP);
			
			iconGP = new GeneralPath(); // iconGP is reinitialized
			iconGP.moveTo(-8.414244, 35.847324);
			iconGP.lineTo(-8.414244, 37.266365);
			iconGP.curveTo(-6.855583, 38.64339, -4.910102, 39.50323, -2.8445, 39.727837);
			iconGP.curveTo(-2.819894, 39.73044, -2.796875, 39.742046, -2.780206, 39.760487);
			iconGP.curveTo(-2.763802, 39.778927, -2.754541, 39.802876, -2.754541, 39.827717);
			iconGP.lineTo(-2.754541, 43.661026);
			iconGP.curveTo(-2.754541, 43.675495, -2.7574508, 43.689754, -2.763541, 43.702934);
			iconGP.curveTo(-2.769361, 43.716114, -2.778093, 43.727882, -2.788941, 43.737434);
			iconGP.curveTo(-2.799789, 43.747036, -2.8124888, 43.754154, -2.826247, 43.758446);
			iconGP.curveTo(-2.840005, 43.762745, -2.854557, 43.764046, -2.868845, 43.762245);
			iconGP.curveTo(-5.00218, 43.482395, -6.967241, 42.452824, -8.4142475, 40.85688);
			iconGP.lineTo(-8.4142475, 42.286846);
			iconGP.curveTo(-6.7423453, 43.778275, -4.6246204, 44.67225, -2.3918018, 44.829414);
			iconGP.curveTo(-2.312162, 44.834713, -2.232258, 44.824116, -2.1568518, 44.798725);
			iconGP.curveTo(-2.0811808, 44.773064, -2.011331, 44.732845, -1.9512706, 44.68019);
			iconGP.curveTo(-1.8912106, 44.62754, -1.8422623, 44.56351, -1.8068081, 44.492073);
			iconGP.curveTo(-1.7713541, 44.420372, -1.7504522, 44.34232, -1.7451601, 44.26268);
			iconGP.curveTo(-1.7443663, 44.24919, -1.7438401, 44.23569, -1.7438401, 44.2222);
			iconGP.lineTo(-1.7438401, 39.459805);
			iconGP.curveTo(-1.7443691, 39.279808, -1.8131611, 39.10672, -1.9359276, 38.975483);
			iconGP.curveTo(-2.0589588, 38.844276, -2.2269692, 38.764717, -2.4063568, 38.752865);
			iconGP.curveTo(-4.70294, 38.578426, -6.8489757, 37.54057, -8.41425, 35.847317);
			iconGP.closePath();
			
			g2d.fill(iconGP);
			
			iconGP = new GeneralPath();
			
			iconGP.moveTo(-7.676321, 41.58106);
			iconGP.curveTo(-7.5392666, 41.475197, -7.3966565, 41.373253, -7.2514, 41.27856);
			iconGP.curveTo(-7.514131, 41.053795, -7.7633686, 40.81345, -7.9977894, 40.55884);
			iconGP.curveTo(-8.137225, 40.65594, -8.273749, 40.75836, -8.406041, 40.864594);
			iconGP.curveTo(-8.176383, 41.11682, -7.9327016, 41.356003, -7.6763206, 41.58106);
			iconGP.closePath();
			
			g2d.fill(iconGP);
			
			iconGP = new GeneralPath();
			iconGP.moveTo(-7.6697063, 36.56297);
			iconGP.curveTo(-7.5292125, 36.4596, -7.3844857, 36.361675, -7.23579, 36.269257);
			iconGP.curveTo(-7.502754, 36.046055, -7.7556963, 35.80695, -7.993821, 35.553295);
			iconGP.curveTo(-8.135637, 35.648174, -8.274014, 35.747524, -8.409217, 35.851295);
			iconGP.curveTo(-8.176119, 36.10212, -7.9292626, 36.339718, -7.6697063, 36.562973);
			iconGP.closePath();
			
			g2d.fill(iconGP);
			
			
			// The first pop drops the last pushed transform, and the second sets the 12.5-scaled
			// one. That leaves only the caller's transform on the stack for the final pop.
			g2d.setTransform(stack.pop());
			g2d.setTransform(stack.pop());
		}else if (type == SVG){
			// Label outline from x 3 to 33 and y 17 to 30. The three letter shapes are added as
			// further contours of the same path, so one fill paints the label and letters
			// together.
			iconGP.moveTo(31, 17);
			iconGP.lineTo(5, 17);
			iconGP.curveTo(3.9, 17, 3, 17.9, 3, 19);
			iconGP.lineTo(3, 28);
			iconGP.curveTo(3, 29.1, 3.9, 30, 5, 30);
			iconGP.lineTo(31, 30);
			iconGP.curveTo(32.1, 30, 33, 29.1, 33, 28);
			iconGP.lineTo(33, 19);
			iconGP.curveTo(33, 17.9, 32.1, 17, 31, 17);
			iconGP.closePath();
			
			//S
			iconGP.moveTo(13.11, 22.25);
			iconGP.lineTo(11.5, 22.25);
			iconGP.lineTo(11.5, 22.13);
			iconGP.curveTo(11.47, 21.42, 10.97, 20.71, 9.9, 20.71);
			iconGP.curveTo(9.4, 20.71, 9.009999, 20.83, 8.79, 21.06);
			iconGP.curveTo(8.64, 21.21, 8.57, 21.41, 8.57, 21.65);
			iconGP.curveTo(8.58, 22.359999, 9.59, 22.59, 10.389999, 22.779999);
			iconGP.curveTo(10.57, 22.82, 10.73, 22.849998, 10.869999, 22.89);
			iconGP.curveTo(11.409999, 23.039999, 13.029999, 23.49, 13.029999, 25.31);
			iconGP.curveTo(13.029999, 26.74, 11.829999, 27.75, 10.099998, 27.77);
			iconGP.lineTo(10.069999, 27.77);
			iconGP.curveTo(8.899999, 27.77, 7.969999, 27.43, 7.3799987, 26.810001);
			iconGP.curveTo(6.8999987, 26.310001, 6.6699986, 25.630001, 6.7099986, 24.900002);
			iconGP.lineTo(6.7099986, 24.78);
			iconGP.lineTo(8.389998, 24.78);
			iconGP.lineTo(8.389998, 24.91);
			iconGP.curveTo(8.379998, 25.33, 8.489999, 25.67, 8.719998, 25.9);
			iconGP.curveTo(8.999998, 26.18, 9.439999, 26.33, 9.999998, 26.33);
			iconGP.curveTo(10.829998, 26.33, 11.319998, 25.94, 11.319998, 25.3);
			iconGP.curveTo(11.319998, 24.599998, 10.569998, 24.429998, 9.779998, 24.25);
			iconGP.curveTo(9.649998, 24.22, 9.519998, 24.19, 9.399998, 24.16);
			iconGP.curveTo(8.239998, 23.86, 6.909998, 23.3, 6.909998, 21.67);
			iconGP.curveTo(6.909998, 21.08, 7.139998, 20.54, 7.569998, 20.11);
			iconGP.curveTo(8.1399975, 19.550001, 8.979998, 19.25, 9.959998, 19.25);
			iconGP.lineTo(9.989998, 19.25);
			iconGP.curveTo(10.919998, 19.25, 11.749998, 19.58, 12.329998, 20.17);
			iconGP.curveTo(12.849998, 20.7, 13.129998, 21.4, 13.109998, 22.130001);
			iconGP.lineTo(13.109998, 22.250002);
			iconGP.closePath();
			
			//V
			iconGP.moveTo(21.3, 19.51);
			iconGP.lineTo(18.519999, 27.67);
			iconGP.lineTo(16.319998, 27.67);
			iconGP.lineTo(16.289997, 27.58);
			iconGP.lineTo(13.489997, 19.34);
			iconGP.lineTo(15.359997, 19.34);
			iconGP.lineTo(17.419996, 26.03);
			iconGP.lineTo(19.479996, 19.34);
			iconGP.lineTo(21.349997, 19.34);
			iconGP.lineTo(21.299997, 19.51);
			iconGP.closePath();
			
			//G
			iconGP.moveTo(29.3, 27.67);
			iconGP.lineTo(28.31, 27.67);
			iconGP.lineTo(28.13, 26.43);
			iconGP.curveTo(27.63, 27.31, 26.699999, 27.83, 25.57, 27.83);
			iconGP.curveTo(22.49, 27.83, 21.4, 25.45, 21.4, 23.41);
			iconGP.curveTo(21.4, 22.22, 21.83, 21.13, 22.63, 20.34);
			iconGP.curveTo(23.38, 19.59, 24.41, 19.17, 25.519999, 19.17);
			iconGP.lineTo(25.539999, 19.17);
			iconGP.curveTo(27.759998, 19.19, 29.119999, 20.75, 29.269999, 22.21);
			iconGP.lineTo(29.289999, 22.349998);
			iconGP.lineTo(27.579998, 22.349998);
			iconGP.lineTo(27.559998, 22.249998);
			iconGP.curveTo(27.399998, 21.569998, 26.789997, 20.759998, 25.549997, 20.749998);
			iconGP.curveTo(24.949997, 20.759998, 24.409998, 20.959997, 23.989998, 21.379997);
			iconGP.curveTo(23.459997, 21.899998, 23.149998, 22.689997, 23.149998, 23.499996);
			iconGP.curveTo(23.149998, 24.889996, 23.899998, 26.299995, 25.579998, 26.299995);
			iconGP.curveTo(26.549997, 26.299995, 27.389997, 25.649996, 27.549997, 24.799995);
			iconGP.lineTo(24.889997, 24.799995);
			iconGP.lineTo(24.889997, 23.269995);
			iconGP.lineTo(29.299997, 23.269995);
			iconGP.lineTo(29.299997, 27.669994);
			iconGP.closePath();
			
			
			Paint pa = (ColorUtil.colorsMatch(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
			g2d.setPaint(pa);
			// Same clearing rectangle as the DWG branch. It still spans x 0 to 20 although this
			// label starts at x 3.
			g2d.fill(new Rectangle2D.Double(0.0, 17.0, 20.0, 13.0));
			g2d.setPaint(enabled ? color : disabledIconColor);
			g2d.fill(iconGP);
		} else if (type == METADATA || type == TAG_ARTICLE_SVG) {
			//Short metadata lines beside the page text
			iconGP.moveTo(28, 24);
			iconGP.lineTo(22, 24);
			iconGP.curveTo(21.45, 24, 21, 23.55, 21, 23);
			iconGP.curveTo(21, 22.45, 21.45, 22, 22, 22);
			iconGP.lineTo(28, 22);
			iconGP.curveTo(28.55, 22, 29, 22.45, 29, 23);
			iconGP.curveTo(29, 23.55, 28.55, 24, 28, 24);
			iconGP.closePath();
			iconGP.moveTo(28, 18);
			iconGP.lineTo(27, 18);
			iconGP.curveTo(26.45, 18, 26, 17.55, 26, 17);
			iconGP.curveTo(26, 16.45, 26.45, 16, 27, 16);
			iconGP.lineTo(28, 16);
			iconGP.curveTo(28.55, 16, 29, 16.45, 29, 17);
			iconGP.curveTo(29, 17.55, 28.55, 18, 28, 18);
			iconGP.closePath();
			
			g2d.setPaint(enabled ? color : disabledIconColor);
			
			g2d.fill(iconGP);
			
			iconGP = new GeneralPath();
			
			// Extra bottom line from x 11 to 29 at y 28 to 30, below the three page lines.
			iconGP.moveTo(28, 30);
			iconGP.lineTo(12, 30);
			iconGP.curveTo(11.45, 30, 11, 29.55, 11, 29);
			iconGP.curveTo(11, 28.45, 11.45, 28, 12, 28);
			iconGP.lineTo(28, 28);
			iconGP.curveTo(28.55, 28, 29, 28.45, 29, 29);
			iconGP.curveTo(29, 29.55, 28.55, 30, 28, 30);
			iconGP.closePath();
			
			// When enabled, TAG_ARTICLE_SVG gets baseIconColor and METADATA gets the accent
			// colour. When disabled, both use disabledIconColor.
			g2d.setPaint(enabled ? type == TAG_ARTICLE_SVG ? baseIconColor : (type == METADATA ? color : baseIconColor) : disabledIconColor);
			
			g2d.fill(iconGP);
		} else if (type == XML) {
			// Same label outline as the SVG branch, from x 3 to 33 and y 17 to 30. Three letter
			// shapes follow as further contours in one path.
			iconGP.moveTo(31, 17);
			iconGP.lineTo(5, 17);
			iconGP.curveTo(3.9, 17, 3, 17.9, 3, 19);
			iconGP.lineTo(3, 28);
			iconGP.curveTo(3, 29.1, 3.9, 30, 5, 30);
			iconGP.lineTo(31, 30);
			iconGP.curveTo(32.1, 30, 33, 29.1, 33, 28);
			iconGP.lineTo(33, 19);
			iconGP.curveTo(33, 17.9, 32.1, 17, 31, 17);
			iconGP.closePath();
			
			iconGP.moveTo(12.12, 27.49);
			iconGP.lineTo(10.13, 24.65);
			iconGP.lineTo(8.24, 27.49);
			iconGP.lineTo(6.27, 27.49);
			iconGP.lineTo(9.17, 23.36);
			iconGP.lineTo(6.44, 19.51);
			iconGP.lineTo(8.41, 19.51);
			iconGP.lineTo(10.21, 22.27);
			iconGP.lineTo(11.99, 19.51);
			iconGP.lineTo(13.97, 19.51);
			iconGP.lineTo(11.16, 23.41);
			iconGP.lineTo(14.1, 27.49);
			iconGP.lineTo(12.13, 27.49);
			iconGP.closePath();
			
			iconGP.moveTo(23.56, 27.49);
			iconGP.lineTo(21.9, 27.49);
			iconGP.lineTo(21.86, 21.32);
			iconGP.lineTo(20.11, 25.61);
			iconGP.lineTo(18.24, 25.61);
			iconGP.lineTo(16.45, 21.32);
			iconGP.lineTo(16.45, 27.49);
			iconGP.lineTo(14.79, 27.49);
			iconGP.lineTo(14.79, 19.51);
			iconGP.lineTo(17.38, 19.51);
			iconGP.lineTo(19.17, 23.92);
			iconGP.lineTo(20.97, 19.51);
			iconGP.lineTo(23.55, 19.51);
			iconGP.lineTo(23.55, 27.49);
			iconGP.closePath();
			
			iconGP.moveTo(29.73, 27.49);
			iconGP.lineTo(24.96, 27.49);
			iconGP.lineTo(24.96, 19.51);
			iconGP.lineTo(26.63, 19.51);
			iconGP.lineTo(26.63, 25.97);
			iconGP.lineTo(29.74, 25.97);
			iconGP.lineTo(29.74, 27.48);
			iconGP.closePath();
			
			
			Paint pa = (ColorUtil.colorsMatch(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
			g2d.setPaint(pa);
			// Same clearing rectangle as DWG and SVG, painted in the halo colour before the label
			// fill.
			g2d.fill(new Rectangle2D.Double(0.0, 17.0, 20.0, 13.0));
			g2d.setPaint(enabled ? color : disabledIconColor);
			g2d.fill(iconGP);
		}

		
		// Restores the caller's transform for every type, since each branch has already popped
		// whatever it pushed.
		g2d.setTransform(stack.pop());
	}
}
