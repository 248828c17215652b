/*
 * Replays a stored WMF record list onto a Graphics2D by walking the records in order and keeping a
 * small emulated device context: selected pen, brush and font indices into the object table,
 * current point, text and background colours, window extent and origin, and background mode.
 * Records that create objects put pens, brushes, fonts and patterns into the table through
 * storeObject, SELECTOBJECT makes them current, and drawing records map logical coordinates as
 * scale * (translate + offset + value) before handing shapes to fillAndStrokeShape, strokeShape or
 * drawText. SAVEDC and RESTOREDC push and pop eight values on a stack local to render, so they
 * must be balanced. The backgroundPending flag suppresses white fills and strokes until the first
 * real drawing has happened.
 */
package com.solvalio.wmf.render;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

/**
 * This class is responsible for actually drawing/rendering the WMF onto a
 * graphics context.
 */
public class WmfRenderer extends AbstractRenderer {

	/** Placeholder value for objects that carry no data. */
	private static final Integer ZERO = new Integer(0);

	/** The base scale. */
	private float baseScale;

	/** The scale x. */
	private float scaleX;

	/** The scale y. */
	private float scaleY;

	/** The scale. */
	private float scale;

	/**
	 * Negated image translation from the constructor; it is added to every logical coordinate
	 * before scaling, so a translateImageX of 10 shifts drawing 10 logical units left.
	 */
	private float offsetX;
	private float offsetY;
	/**
	 * Window origin, negated. render first seeds it from the store times baseScale, and
	 * SETWINDOWORG then sets it to the negated origin parameters, flipping the sign again when the
	 * window extent is negative.
	 */
	private float translateX;
	private float translateY;
	/** The view width. */
	private float viewWidth;

	/** The view height. */
	private float viewHeight;

	/** The text color. */
	private Color fillColor;

	/** The background color. */
	private Color strokeColor;
	/**
	 * Set by SETBKMODE when its parameter is 2. It chooses opaque hatch brushes, text background
	 * fills, and image drawing with strokeColor as the background for transparent pixels.
	 */
	private boolean opaqueBackground = false;
	
	/**
	 * True until the first shape or text is drawn. While it is true, fillAndStrokeShape and
	 * strokeShape skip anything painted in pure white, so a leading white background shape is not
	 * painted.
	 */
	private transient boolean backgroundPending = true;

	/** The default stroke. */
	private static BasicStroke stroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);

	/** The decoration stroke. */
	private static BasicStroke decorationStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);

	/**
	 * Passed to every drawImage call. Returning false tells AWT that no further image updates are
	 * wanted, which suits images that are already fully decoded.
	 */
	private transient ImageObserver imageObserver;

	/**
	 * Instantiates a new wmf renderer.
	 * 
	 * @param store
	 *            the store
	 * @param scale
	 *            the scale
	 */
	public WmfRenderer(WmfRecordStore store, float scale) {
		// Delegates with no image translation.
		this(store, 0, 0, scale);
	}

	public WmfRenderer(WmfRecordStore store, int translateImageX, int translateImageY, float scale) {
		super();
		// A do-nothing observer is enough because the images drawn here are BufferedImages built
		// in memory.
		this.imageObserver = new ImageObserver() {
			@Override
			public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
				return false;
			}
		};
		// The hatch factory is a shared singleton, so resetting it here discards paints cached by
		// an earlier renderer.
		setRecords(store);
		HatchPaintFactory.getInstance().reset();

		this.scale = scale;
		// Offsets hold the negated translation so the coordinate formula can simply add them.
		this.offsetX = -translateImageX;
		this.offsetY = -translateImageY;
		this.baseScale = scale;
		// Both axis scales start at baseScale and keep it until a header or SETWINDOWEXT record
		// rescales them from the image size and window extent.
		this.scaleX = baseScale;
		this.scaleY = baseScale;
	}

	/**
	 * Render.
	 * 
	 * @param g
	 *            the graphics object
	 */
	public void render(Graphics g) {

		// Device-context values saved and restored by SAVEDC and RESTOREDC.
		float penWidth = 0;
		float curX = 0, curY = 0;
		Stack<Object> stack = new Stack<Object>();

		int recsize = records.getRecordCount();
		int tablesize = records.getObjectCount();
		// View geometry is recomputed from the store at each call, so render can be invoked more
		// than once on the same renderer.
		translateX = records.getTranslateX() * baseScale;
		translateY = records.getTranslateY() * baseScale;
		viewWidth = records.getViewWidth() * baseScale;
		viewHeight = records.getViewHeight() * baseScale;

		if (!records.isEmpty()) {

			// The cast requires a Graphics2D. The stroke set here is the shared static one until a
			// pen record replaces it.
			g.setPaintMode();
			Graphics2D g2 = (Graphics2D) g;
			g2.setStroke(stroke);

			// An index of -1 means no pen, brush or font is selected, and the drawing helpers then
			// skip filling or stroking.
			int brushID = -1;
			int penID = -1;
			int fontID = -1;

			fillColor = null;
			strokeColor = Color.white;
			backgroundPending = true;

			// Clearing every table entry stops objects created in a previous render call from
			// being selected before they are created again.
			for (int nI = 0; nI < tablesize; nI++) {
				records.getObject(nI).clear();
			}

			// signed window extents
			float wndWidth = 0, wndHeight = 0;
			g2.setColor(Color.black);

			for (int nI = 0; nI < recsize; nI++) {
				WmfRecord mr = records.getRecord(nI);
				switch (mr.function) {
				case 0: // DOC_HEADER
				case 524: { // SETWINDOWEXT
					// The extent is kept signed in wndWidth and wndHeight for SETWINDOWORG, while
					// viewWidth and viewHeight become magnitudes. A negative extent also flips the
					// sign of the translation.
					wndWidth = viewWidth = mr.getParam(0);
					wndHeight = viewHeight = mr.getParam(1);

					if (viewHeight < 0) {
						translateY *= -1;
						viewHeight *= -1;
					}

					if (viewWidth < 0) {
						viewWidth *= -1;
						translateX *= -1;
					}

					int imgHeight = records.getImageHeight();
					int imgWidth = records.getImageWidth();

					// Maps logical units to image pixels. Example: an image 200 px wide with a
					// window extent of 1000 gives sx = 0.2, so at baseScale 1 a logical x of 600
					// with translateX -100 lands at 0.2 * 500 = 100.
					float sx = imgWidth / viewWidth;
					float sy = imgHeight / viewHeight;
					this.scaleX = baseScale * sx;
					this.scaleY = baseScale * sy;

					// The shared curve stroke is rebuilt to match the new horizontal scale; the
					// bezier record draws with it.
					stroke = new BasicStroke(2 * scaleX, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
					break;
				}

				case 30: // SAVEDC
					// Pushes exactly eight values. RESTOREDC pops them in reverse order, so the
					// push order and the pop order must stay in step.
					stack.push(new Float(penWidth));
					stack.push(new Float(curX));
					stack.push(new Float(curY));
					stack.push(new Integer(brushID));
					stack.push(new Integer(penID));
					stack.push(new Integer(fontID));
					stack.push(fillColor);
					stack.push(strokeColor);
					break;

				case 247: // CREATEPALETTE
					// Palette and the records in the next group only take up a table slot with a
					// placeholder value, which keeps later object indices aligned with the file's
					// numbering.
					storeObject(records, 8, ZERO, 0);
					break;

				case 248:
				case 505:
				case 765:
				case 1790:
				case 1791:
					storeObject(records, 6, ZERO, 0);
					break;

				case 258: // SETBKMODE
					opaqueBackground = mr.getParam(0) == 2;
					break;

				case 260: { // SETROP2
					// Only the three raster operations below change the paint. The brush case
					// applies only while a brush is selected, and when that brush yields no Paint
					// it falls back to setPaintFromRecord.
					float intcolour = mr.getParamValue(0).intValue();

					Paint colour = null;

					boolean usingColor = false;

					if (intcolour == 0x42) { // Paint in black
						colour = Color.black;
						usingColor = true;

					} else if (intcolour == 0xff0062) { // Paint using white
						colour = Color.white;
						usingColor = true;

					} else if (intcolour == 0xf00021 && brushID >= 0) { // Use the brush
						colour = getPaintFromRecord(records, brushID);
						usingColor = true;
					}

					if (usingColor) {
						if (colour != null) {
							g2.setPaint(colour);
						} else {
							setPaintFromRecord(records, g2, brushID);
						}
					}
					break;
				}

				case 295: // RESTOREDC
					// Pops in the reverse of the SAVEDC push order. Restored indices take effect
					// on the next draw, but the Graphics2D paint and stroke are not reset here.
					strokeColor = (Color) stack.pop();
					fillColor = (Color) stack.pop();
					fontID = ((Integer) stack.pop()).intValue();
					penID = ((Integer) stack.pop()).intValue();
					brushID = ((Integer) stack.pop()).intValue();
					curY = ((Float) stack.pop()).floatValue();
					curX = ((Float) stack.pop()).floatValue();
					penWidth = ((Float) stack.pop()).floatValue();
					break;

				case 301: { // SELECTOBJECT
					// Sets the index of the pen, brush or font to be used
					// to draw things.
					int end = mr.getParam(0);

					// An index with the high bit set is negative as an int and is skipped.
					if ((end & 0x80000000) != 0) {
						// negative object index: ignored
					} else if (end >= tablesize) {
						// Indices at or beyond the table size are stock objects counted from the
						// end of the table: offset 5 deselects the brush, offset 8 deselects the
						// pen, and other offsets are ignored.
						switch (end - tablesize) {
						// Stock brush at tablesize + 5
						case 5:
							brushID = -1;
							break;

						// Stock pen at tablesize + 8
						case 8:
							penID = -1;
							break;
						}

					} else {
						GdiObject go3 = records.getObject(end);

						// Deleted or never-created slots are inactive, so selecting them leaves
						// the current state unchanged.
						if (!go3.active)
							break;

						switch (go3.type) {
						case 1: // pen
							// Selecting a pen or a brush also sets the current Graphics2D paint,
							// although the drawing helpers set it again from the stored object
							// before each fill or stroke.
							g2.setColor((Color) go3.value);
							penID = end;
							break;

						case 2: // brush
							if (go3.value instanceof Color) {
								g2.setColor((Color) go3.value);
							} else if (go3.value instanceof Paint) {
								g2.setPaint((Paint) go3.value);
							} else {
								// Any value that is neither a Color nor a Paint is treated as DIB
								// bytes from a pattern brush and turned into a tiled texture.
								g2.setPaint(createTexturePaint((byte[]) go3.value));
							}
							brushID = end;
							break;

						case 3: // font
							this.textStyle = (TextStyle) go3.value;
							g2.setFont(textStyle.font);
							fontID = end;
							break;

						case 4: // null pen
							penID = -1;
							break;

						case 5: // hollow brush
							brushID = -1;
							break;
						}
					}
					break;
				}

				case 302: // SETTEXTALIGN
					// The same flags word yields both the horizontal alignment used by drawText
					// and the vertical baseline choice used by getTextAlignOffset.
					textAlign = TextHelper.getHorizontalAlign(mr.getParam(0));
					textBaseline = TextHelper.getVerticalAlign(mr.getParam(0));
					break;

				case 322: // DIBCREATEPATTERNBRUSH
					// Raw DIB bytes are stored as the brush value; they are decoded into a texture
					// only when the brush is used.
					storeObject(records, 2, ((WmfRecord.DataRecord) mr).data, 0);
					break;

				case 496: { // DELETEOBJECT
					int objectID = mr.getParam(0);
					// Out-of-range indices are ignored instead of throwing from getObject.
					if (objectID < 0 || objectID >= tablesize)
						break;
					GdiObject go3 = records.getObject(objectID);

					// At most one selection is reset, checked in the order brush, pen, font.
					if (objectID == brushID) {
						brushID = -1;
					} else if (objectID == penID) {
						penID = -1;
					} else if (objectID == fontID) {
						fontID = -1;
					}

					go3.clear();
					break;
				}

				case 513: // SETBKCOLOR
					// strokeColor holds the background colour: it fills opaque text backgrounds,
					// hatch gaps and transparent image pixels.
					strokeColor = new Color(mr.getParam(0), mr.getParam(1), mr.getParam(2));
					g2.setColor(strokeColor);
					break;

				case 521: // SETTEXTCOLOR
					// fillColor holds the text colour; text records fall back to black while it is
					// null.
					fillColor = new Color(mr.getParam(0), mr.getParam(1), mr.getParam(2));
					g2.setColor(fillColor);
					break;

				case 523: // SETWINDOWORG
					// Also written back to the store, so a later render call starts from the last
					// window origin. Example: origin 50 with a window extent of -1000 gives
					// translateX = -50, which is then negated to 50.
					records.setTranslateX(translateX = -(float) mr.getParam(0));
					records.setTranslateY(translateY = -(float) mr.getParam(1));

					if (wndWidth < 0)
						translateX *= -1;
					if (wndHeight < 0)
						translateY *= -1;

					break;

				case 531: { // LINETO
					// The line runs from the current point to the new point, and the end point
					// becomes the current point even when no pen is selected.
					float ex = (scaleX * (translateX + offsetX + mr.getParam(0)));
					float ey = (scaleY * (translateY + offsetY + mr.getParam(1)));

					strokeShape(penID, new Line2D.Float(curX, curY, ex, ey), g2);

					curX = ex;
					curY = ey;
					break;
				}

				case 532: // MOVETO
					curX = scaleX * (translateX + offsetX + mr.getParam(0));
					curY = scaleY * (translateY + offsetY + mr.getParam(1));
					break;

				case 762: { // CREATEPENINDIRECT
					// Style 5 creates a null pen (type 4); selecting it deselects the pen.
					int penStyle = mr.getParam(0);
					if (penStyle == 5) { // null pen
						storeObject(records, 4, Color.white, 0);
						break;
					}
					penWidth = mr.getParam(4);
					// The pen's dash and width are applied to the Graphics2D when the pen is
					// created, not when it is selected, so the most recently created pen sets the
					// line style.
					setStrokeStyle(g2, penStyle, penWidth, scaleX);
					Color c = new Color(mr.getParam(1), mr.getParam(2), mr.getParam(3));
					storeObject(records, 1, c, 0);
					break;
				}

				case 763: { // CREATEFONTINDIRECT
					// The height is scaled by the vertical scale and a negative height is turned
					// positive further down; for example, -24 at scaleY 0.5 gives a 12-point font.
					int fontSize = (int) (scaleY * mr.getParam(0));
					int charSet = mr.getParam(3);
					int fontItalic = mr.getParam(1);
					int fontWeight = mr.getParam(2);

					int style = 0;
					// Weights above 400 count as bold, and any nonzero italic flag makes the font
					// italic.
					if (fontWeight > 400)
						style |= Font.BOLD;
					if (fontItalic > 0)
						style |= Font.ITALIC;

					String fontName = ((WmfRecord.StringRecord) mr).text;

					int i = 0;
					// The face name is cut at its first character that is neither a letter, digit
					// nor whitespace, dropping padding such as a trailing NUL. An empty result
					// falls back to "System".
					for (; i < fontName.length(); i++) {
						if (!(Character.isLetterOrDigit(fontName.charAt(i))
								|| Character.isWhitespace(fontName.charAt(i)))) {
							break;
						}
					}

					if (i > 0) {
						fontName = fontName.substring(0, i);
					} else {
						fontName = "System";
					}

					if (fontSize < 0)
						fontSize = -fontSize;

					Font f = new Font(fontName, style, fontSize);
					f = f.deriveFont((float) fontSize);

					int fontWidth = mr.getParam(4);
					int strikeOut = mr.getParam(5);
					int fontObjWeight = mr.getParam(6);
					int fontOrientation = mr.getParam(7);

					TextStyle fnt = new TextStyle(f, charSet, fontWidth, strikeOut, fontItalic, fontWeight,
							fontObjWeight, fontOrientation);
					storeObject(records, 3, fnt, 0);
					break;
				}

				case 764: { // CREATEBRUSHINDIRECT
					int logbrushColor = mr.getParam(0);
					Color fillColor = new Color(mr.getParam(1), mr.getParam(2), mr.getParam(3));
					// Style 0 is a solid colour and style 2 a hatch. Any other style, or a hatch
					// the factory cannot build, is stored as a hollow brush.
					if (logbrushColor == 0) {
						storeObject(records, 2, fillColor, 0);
					} else if (logbrushColor == 2) {
						int brushHatch = mr.getParam(4);

						Paint paint = null;
						// The hatch paint is built when the brush is created, so the background
						// mode and colour in effect at that moment are fixed into it.
						if (!opaqueBackground)
							paint = HatchPaintFactory.getInstance().createHatchPaint(brushHatch, fillColor);
						else
							paint = HatchPaintFactory.getInstance().createOpaqueHatchPaint(brushHatch, fillColor,
									strokeColor);

						if (paint != null) {
							storeObject(records, 2, paint, 0);
						} else
							storeObject(records, 5, Color.black, 0);
					} else {
						storeObject(records, 5, Color.black, 0);
					}
					break;
				}

				case 804: { // POLYGON
					int nCnt = mr.getParam(0);
					if (nCnt < 0)
						break;
					// Parameter 0 is the point count and x,y pairs follow from parameter 1. A
					// negative count skips the record.
					float[][] pts = readPoints(mr, 1, nCnt);

					fillAndStrokeShape(brushID, penID,
							new com.solvalio.graphics.geom.shape.poly.PolygonShape(pts[0], pts[1], nCnt), g2);
					break;
				}

				case 805: { // POLYLINE
					int nCnt = mr.getParam(0);
					if (nCnt < 0)
						break;
					float[][] pts = readPoints(mr, 1, nCnt);

					strokeShape(penID, new com.solvalio.graphics.geom.shape.poly.PolylineShape(pts[0], pts[1], nCnt), g2);
					break;
				}

				case 1048: { // ELLIPSE
					float x1 = scaleX * (translateX + offsetX + mr.getParam(0));
					float x2 = scaleX * (translateX + offsetX + mr.getParam(2));
					float y1 = scaleY * (translateY + offsetY + mr.getParam(1));
					float y2 = scaleY * (translateY + offsetY + mr.getParam(3));
					fillAndStrokeShape(brushID, penID, new Ellipse2D.Float(x1, y1, x2 - x1, y2 - y1), g2);
					break;
				}

				case 1051: { // RECTANGLE
					float x1 = scaleX * (translateX + offsetX + mr.getParam(0));
					float x2 = scaleX * (translateX + offsetX + mr.getParam(2));
					float y1 = scaleY * (translateY + offsetY + mr.getParam(1));
					float y2 = scaleY * (translateY + offsetY + mr.getParam(3));
					fillAndStrokeShape(brushID, penID, new Rectangle2D.Float(x1, y1, x2 - x1, y2 - y1), g2);
					break;
				}

				case 1313: // TEXTOUT
				case 1583:
					try {
						byte[] str = ((WmfRecord.DataRecord) mr).data;
						String text = TextHelper.decode(textStyle, str);

						float xTextDest = scaleX * (translateX + offsetX + mr.getParam(0));
						float yTextDest = scaleY * (translateY + offsetY + mr.getParam(1));

						if (fillColor != null) {
							g2.setColor(fillColor);
						} else {
							g2.setColor(Color.black);
						}

						FontRenderContext cntxt = g2.getFontRenderContext();
						TextLayout tl = new TextLayout(text, g2.getFont(), cntxt);
						backgroundPending = false;

						yTextDest += getTextAlignOffset(tl, textBaseline);
						AttributedCharacterIterator atext = createAttributedText(g2, text, textStyle);
						drawText(-1, g2, atext, xTextDest, yTextDest, tl, textStyle, textAlign);
					} catch (Exception e) {
						// text that can't be laid out is skipped
					}
					break;

				case 1336: { // POLYPOLYGON
					int count = mr.getParam(0);
					if (count < 0)
						break;

					// Layout: parameter 0 holds the polygon count, then one vertex count per
					// polygon, then all the points. Example: counts 3 and 4 put the first
					// polygon's points at parameter 3 and the second's at 3 + 6 = 9.
					int currentPtPosition = 1 + count;

					// For each polygon
					List<com.solvalio.graphics.geom.shape.poly.PolygonShape> plist = new ArrayList<com.solvalio.graphics.geom.shape.poly.PolygonShape>();
					for (int i = 0; i < count; i++) {
						// Get the number of vertices in this subpolygon
						int polyPointCount = mr.getParam(1 + i);
						// A negative vertex count stops reading, and the polygons gathered so far
						// are still drawn.
						if (polyPointCount < 0)
							break;

						// Get the vertices of the list
						float[][] pts = readPoints(mr, currentPtPosition, polyPointCount);

						currentPtPosition += polyPointCount * 2;
						plist.add(new com.solvalio.graphics.geom.shape.poly.PolygonShape(pts[0], pts[1], polyPointCount));
					}

					// Unlike fillAndStrokeShape, this path does not skip white while the
					// background is pending.
					if (brushID >= 0) {
						setPaintFromRecord(records, g2, brushID);
						fillPaths(g2, plist);
						backgroundPending = false;
					}

					if (penID >= 0) {
						setStrokeColor(records, g2, penID);
						strokePaths(g2, plist);
						backgroundPending = false;
					}
					break;
				}

				case 1564: { // ROUNDRECT
					float x1 = scaleX * (translateX + offsetX + mr.getParam(0));
					float x2 = scaleX * (translateX + offsetX + mr.getParam(2));
					// The corner ellipse sizes are scaled without the translation, since they are
					// lengths rather than positions.
					float arcWidth = scaleX * mr.getParam(4);
					float y1 = scaleY * (translateY + offsetY + mr.getParam(1));
					float y2 = scaleY * (translateY + offsetY + mr.getParam(3));
					float arcHeight = scaleY * mr.getParam(5);
					fillAndStrokeShape(brushID, penID,
							new RoundRectangle2D.Float(x1, y1, x2 - x1, y2 - y1, arcWidth, arcHeight), g2);
					break;
				}

				case 1565: { // PATBLT
					float rop = mr.getParam(0);
					float height = scaleY * mr.getParam(1);
					float width = scaleX * mr.getParam(2);
					// Parameter 3 is the x and parameter 4 the y of the target rectangle; the
					// height and width come first.
					float x = scaleX * (translateX + offsetX + mr.getParam(3));
					float y = scaleY * (translateY + offsetY + mr.getParam(4));

					Paint colour = null;
					boolean gotPaint = false;

					if (rop == 0x42) { // Paint in black
						colour = Color.black;
						gotPaint = true;
					} else if (rop == 0xff0062) { // Fill with white
						colour = Color.white;
						gotPaint = true;
					} else if (rop == 0xf00021 && brushID >= 0) { // Use the brush
						colour = getPaintFromRecord(records, brushID);
						gotPaint = true;
					}

					if (gotPaint) {
						// Only the colour is saved and restored, so a brush texture or hatch used
						// for the blit stays the current paint afterwards.
						Color temp = g2.getColor();
						if (colour != null) {
							g2.setPaint(colour);
						} else {
							setPaintFromRecord(records, g2, brushID);
						}
						g2.fill(new Rectangle2D.Float(x, y, width, height));
						g2.setColor(temp);
					}
					break;
				}

				// Draw arc or fill pie
				case 2071:
				case 2074: {
					double leftRectX1 = (scaleX * (translateX + offsetX + mr.getParam(0)));
					double upperLeftRectY1 = (scaleY * (translateY + offsetY + mr.getParam(1)));

					double rightRectX1 = (scaleX * (translateX + offsetX + mr.getParam(2)));
					double lowerRightRectY1 = (scaleY * (translateY + offsetY + mr.getParam(3)));

					double arcFirstPointX1 = (scaleX * (translateX + offsetX + mr.getParam(4)));
					double arcFirstPointY1 = (scaleY * (translateY + offsetY + mr.getParam(5)));
					double arcLastPointX1 = (scaleX * (translateX + offsetX + mr.getParam(6)));
					double arcLastPointY1 = (scaleY * (translateY + offsetY + mr.getParam(7)));

					// The brush paint is set before drawing, so the outline of an arc is also
					// drawn in the brush paint, not in the pen colour.
					setPaintFromRecord(records, g2, brushID);

					double arcMiddleX1 = (leftRectX1 + ((rightRectX1 - leftRectX1) / 2));
					double arcMiddleY1 = (upperLeftRectY1 + ((lowerRightRectY1 - upperLeftRectY1) / 2));

					// atan2 on y-down device coordinates gives clockwise angles, and negating them
					// gives Arc2D's counterclockwise degrees. Example: start point right of centre
					// gives 0, end point straight above gives 90, so the extent is 90.
					double arcStart3 = -Math.toDegrees(Math.atan2((arcFirstPointY1 - arcMiddleY1),
							(arcFirstPointX1 - arcMiddleX1)));
					double arcHeight3 = -Math.toDegrees(Math
							.atan2((arcLastPointY1 - arcMiddleY1), (arcLastPointX1 - arcMiddleX1))) - arcStart3;

					// A negative extent is wrapped into 0..360 so the arc still runs
					// counterclockwise from start to end; a start of 90 and an end of 0 give an
					// extent of 270.
					if (arcHeight3 < 0)
						arcHeight3 = 360 + arcHeight3;
					if (arcStart3 < 0)
						arcStart3 = 360 + arcStart3;

					final Arc2D arc22 = new Arc2D.Double(leftRectX1, upperLeftRectY1, rightRectX1 - leftRectX1,
							lowerRightRectY1 - upperLeftRectY1, arcStart3, arcHeight3,
							mr.function == 2074 ? Arc2D.PIE : Arc2D.OPEN);

					if (mr.function == 2071) {
						g2.draw(arc22);
					} else {
						g2.fill(arc22);
					}
					backgroundPending = false;
					break;
				}

				case 2096: { // CHORD
					double leftRectX = (scaleX * (translateX + offsetX + mr.getParam(0)));
					double upperLeftRectY = (scaleY * (translateY + offsetY + mr.getParam(1)));

					double rightRectX = (scaleX * (translateX + offsetX + mr.getParam(2)));
					double lowerRightRectY = (scaleY * (translateY + offsetY + mr.getParam(3)));

					double arcFirstPointX = (scaleX * (translateX + offsetX + mr.getParam(4)));
					double arcFirstPointY = (scaleY * (translateY + offsetY + mr.getParam(5)));
					double arcLastPointX = (scaleX * (translateX + offsetX + mr.getParam(6)));
					double arcLastPointY = (scaleY * (translateY + offsetY + mr.getParam(7)));

					setPaintFromRecord(records, g2, brushID);

					double arcMiddleX = (leftRectX + ((rightRectX - leftRectX) / 2));
					double arcMiddleY = (upperLeftRectY + ((lowerRightRectY - upperLeftRectY) / 2));

					double arcStart = -Math.toDegrees(Math.atan2(
							(arcFirstPointY - arcMiddleY), (arcFirstPointX - arcMiddleX)));
					double arcHeight = -Math
							.toDegrees(Math.atan2((arcLastPointY - arcMiddleY), (arcLastPointX - arcMiddleX)))
							- arcStart;

					if (arcHeight < 0)
						arcHeight = 360 + arcHeight;
					if (arcStart < 0)
						arcStart = 360 + arcStart;

					fillAndStrokeShape(brushID, penID, new Arc2D.Double(leftRectX, upperLeftRectY,
							rightRectX - leftRectX, lowerRightRectY - upperLeftRectY, arcStart, arcHeight,
							Arc2D.CHORD), g2);
					backgroundPending = false;
					break;
				}

				case 2368: { // DIBBITBLT
					// This record scales by the single renderer scale, not by the per-axis scaleX
					// and scaleY used by the other records.
					float cheight = mr.getParamValue(1).intValue() * scale;
					float cwidth = mr.getParamValue(2).intValue() * scale;
					int cy = mr.getParamValue(3);
					int cx = mr.getParamValue(4);
					float cYDest = scale * (translateY + offsetY + mr.getParamValue(5).intValue());
					float cXDest = scale * (translateX + offsetX + mr.getParamValue(6).intValue());

					if (mr instanceof WmfRecord.DataRecord) {
						WmfRecord.DataRecord jr = (WmfRecord.DataRecord) mr;

						BufferedImage bf = decodeDib(jr.data);

						if (bf != null) {
							int pixWidth = bf.getWidth();
							int pixHeight = bf.getHeight();

							// In opaque mode the background colour is passed to drawImage and
							// fills transparent source pixels.
							if (opaqueBackground) {
								g2.drawImage(bf, (int) cXDest, (int) cYDest, (int) (cXDest + cwidth),
										(int) (cYDest + cheight), cx, cy, cx + pixWidth, cy + pixHeight, strokeColor,
										imageObserver);
							} else {
								g2.drawImage(bf, (int) cXDest, (int) cYDest, (int) (cXDest + cwidth),
										(int) (cYDest + cheight), cx, cy, cx + pixWidth, cy + pixHeight, imageObserver);
							}
						}
					} else {
						// A record without bitmap data only paints its target rectangle, and only
						// in opaque mode.
						if (opaqueBackground) {
							Color temp = g2.getColor();
							g2.setColor(strokeColor);
							g2.fill(new Rectangle2D.Float(cXDest, cYDest, cwidth, cheight));
							g2.setColor(temp);
						}
					}
					break;
				}

				case 2610: // EXTTEXTOUT
					try {
						byte[] str = ((WmfRecord.DataRecord) mr).data;
						String text = TextHelper.decode(textStyle, str);

						float xTextDest = scaleX * (translateX + offsetX + mr.getParam(0));
						float yTextDest = scaleY * (translateY + offsetY + mr.getParam(1));

						if (fillColor != null) {
							g2.setColor(fillColor);
						} else {
							g2.setColor(Color.black);
						}

						FontRenderContext cntxt2 = g2.getFontRenderContext();
						TextLayout tl2 = new TextLayout(text, g2.getFont(), cntxt2);

						// The options word is passed on to drawText, where bit 2 requests a filled
						// background behind the text.
						int opts = mr.getParam(2);
						int rectX = 0;
						int rectY = 0;
						int rectW = 0;
						int rectH = 0;
						boolean isClipped = false;
						Shape oldClip = null;

						// With option bit 0x04 the text is clipped to the scaled rectangle from
						// parameters 3 to 6, and the previous clip is put back once the text is
						// drawn.
						if ((opts & 0x04) != 0) { // clipped
							isClipped = true;
							rectX = mr.getParam(3);
							rectY = mr.getParam(4);
							rectW = mr.getParam(5);
							rectH = mr.getParam(6);
							oldClip = g2.getClip();
							g2.setClip(new Rectangle2D.Float(scaleX * (translateX + offsetX + rectX),
									scaleY * (translateY + offsetY + rectY), scaleX * rectW, scaleY * rectH));
						}

						backgroundPending = false;
						yTextDest += getTextAlignOffset(tl2, textBaseline);

						AttributedCharacterIterator atext = createAlignedAttributedText(g2, text, textStyle,
								textAlign);
						drawText(opts, g2, atext, xTextDest, yTextDest, tl2, textStyle, textAlign);

						if (isClipped) {
							g2.setClip(oldClip);
						}
					} catch (Exception e) {
						// text that can't be laid out is skipped
					}
					break;

				case 2881: { // DIBSTRETCHBLT
					int srcHeight = mr.getParam(1);
					int srcWidth = mr.getParam(2);
					int cy = mr.getParam(3);
					int cx = mr.getParam(4);
					float cYDest = scaleY * (translateY + offsetY + mr.getParam(7));
					float cXDest = scaleX * (translateX + offsetX + mr.getParam(8));
					float cheight = scaleY * mr.getParam(5);
					float cwidth = scaleX * mr.getParam(6);

					// Source width and height from the record drive the decoding, and the source
					// rectangle starts at cx, cy.
					BufferedImage gif = decodeBitmap(((WmfRecord.DataRecord) mr).data, srcWidth, srcHeight);

					if (gif != null) {
						// This record passes the background colour to drawImage whatever the
						// background mode is.
						g2.drawImage(gif, (int) cXDest, (int) cYDest, (int) (cXDest + cwidth),
								(int) (cYDest + cheight), cx, cy, cx + srcWidth, cy + srcHeight, strokeColor,
								imageObserver);
					}
					break;
				}

				case 3907: { // STRETCHDIB
					int srcHeight = mr.getParam(1);
					int srcWidth = mr.getParam(2);
					int cy = mr.getParam(3);
					int cx = mr.getParam(4);
					float cYDest = scaleY * (translateY + offsetY + mr.getParam(7));
					float cXDest = scaleX * (translateX + offsetX + mr.getParam(8));
					// The target size is scaled per axis, while the source rectangle stays in
					// bitmap pixels.
					float destHeight = mr.getParam(5);
					float cwidth = mr.getParam(6) * scaleX;
					float cheight = destHeight * scaleY;

					BufferedImage bi = decodeBitmap(((WmfRecord.DataRecord) mr).data, srcWidth, srcHeight);

					if (bi != null) {
						if (opaqueBackground) {
							g2.drawImage(bi, (int) cXDest, (int) cYDest, (int) (cXDest + cwidth),
									(int) (cYDest + cheight), cx, cy, cx + srcWidth, cy + srcHeight, strokeColor,
									imageObserver);
						} else {
							g2.drawImage(bi, (int) cXDest, (int) cYDest, (int) (cXDest + cwidth),
									(int) (cYDest + cheight), cx, cy, cx + srcWidth, cy + srcHeight, imageObserver);
						}
					}
					break;
				}

				case 4096: // bezier curve
					try {
						setStrokeColor(records, g2, penID);

						// Parameter 0 counts points: one start point followed by three per cubic
						// segment. Example: 7 points give (7 - 1) / 3 = 2 segments, read from
						// parameters 3 to 8 and 9 to 14.
						int noptpoints = (mr.getParam(0) - 1) / 3;

						float xp1 = scaleX * (translateX + offsetX + mr.getParam(1));
						float yp1 = scaleY * (translateY + offsetY + mr.getParam(2));

						GeneralPath pth = new GeneralPath(GeneralPath.WIND_NON_ZERO);
						pth.moveTo(xp1, yp1);

						for (int i6 = 0; i6 < noptpoints; i6++) {
							final int pos = i6 * 6;
							float cp1x = scaleX * (translateX + offsetX + mr.getParam(3 + (pos)));
							float cp1y = scaleY * (translateY + offsetY + mr.getParam(4 + (pos)));
							float cp2x = scaleX * (translateX + offsetX + mr.getParam(5 + (pos)));
							float cp2y = scaleY * (translateY + offsetY + mr.getParam(6 + (pos)));
							xp1 = scaleX * (translateX + offsetX + mr.getParam(7 + (pos)));
							yp1 = scaleY * (translateY + offsetY + mr.getParam(8 + (pos)));

							pth.curveTo(cp1x, cp1y, cp2x, cp2y, xp1, yp1);
						}

						Stroke oldStroke = g2.getStroke();
						// Curves use the shared stroke sized at the last SETWINDOWEXT instead of
						// the pen's stroke, and the previous stroke is restored afterwards.
						g2.setStroke(stroke);
						g2.draw(pth);
						g2.setStroke(oldStroke);
						backgroundPending = false;
					} catch (Exception e) {
						// malformed curves are skipped
					}
					break;

				default:
					break;
				}
			}
			return;
		}
	}

	/**
	 * Reads count scaled points starting at parameter first. The arrays grow
	 * with the points actually present in the record.
	 */
	private float[][] readPoints(WmfRecord mr, int first, int count) {
		// The first allocation is capped at 64 and then doubles, never past count. Example: a
		// count of 200 grows the arrays 64, 128, then 200. A count of zero returns empty arrays.
		float[] xs = new float[Math.min(count, 64)];
		float[] ys = new float[xs.length];
		for (int i = 0; i < count; i++) {
			if (i == xs.length) {
				int size = (int) Math.min(count, 2L * xs.length);
				xs = Arrays.copyOf(xs, size);
				ys = Arrays.copyOf(ys, size);
			}
			// Each point uses the same logical-to-device mapping as the single-shape records.
			xs[i] = scaleX * (translateX + offsetX + mr.getParam(first + 2 * i));
			ys[i] = scaleY * (translateY + offsetY + mr.getParam(first + 2 * i + 1));
		}
		return new float[][] { xs, ys };
	}

	private Paint createTexturePaint(byte[] data) {
		// One tile covers the whole decoded image, so the pattern repeats at its own pixel size.
		// The method returns null when the bitmap cannot be decoded.
		Dimension d = getImageSize(data);
		BufferedImage bi = decodeDib(data);
		if (bi == null) {
			return null;
		}
		Rectangle2D.Float rf = new Rectangle2D.Float(0, 0, d.width, d.height);
		TexturePaint tPaint = new TexturePaint(bi, rf);
		return tPaint;
	}

	/**
	 * Draw a text into the graphics
	 * 
	 * @param opts
	 *            the text output options, or -1
	 * @param g
	 *            the graphics canvas
	 * @param text
	 *            the text to draw
	 * @param xTextDest
	 *            the x destination coordinate
	 * @param yTextDest
	 *            the y destination coordinate
	 * @param tl
	 *            the text layout to get the bounding box
	 * @param ts
	 *            the text style
	 * @param align
	 *            the text align
	 */
	private void drawText(int opts, Graphics2D g, AttributedCharacterIterator text, float xTextDest, float yTextDest,
			TextLayout tl, TextStyle ts, int align) {
		// An escapement of zero draws the text upright. Any other value rotates it about its
		// anchor point.
		if (ts.escapement == 0) { // no orientation

			float txW = (float) tl.getBounds().getWidth();
			if (opts != -1) {
				// Text records pass -1 for opts and skip the background fill; EXTTEXTOUT passes
				// its option bits.
				fillTextBackground(align, opts, g, xTextDest, yTextDest, txW, tl);
			}

			if (align == 6) { // centered
				// Alignment 6 centres the text on x and 2 ends it at x, using the width of the
				// layout's bounds.
				g.drawString(text, xTextDest - (txW / 2), yTextDest);
			} else if (align == 2) { // right aligned
				g.drawString(text, xTextDest - txW, yTextDest);
			} else {
				g.drawString(text, xTextDest, yTextDest);
			}
		} else {
			AffineTransform at = g.getTransform();
			// escapement is given in tenths of a degree
			float a = -(float) ((ts.escapement * Math.PI) / 1800);
			float txW = (float) tl.getBounds().getWidth();
			float txH = (float) tl.getBounds().getHeight();

			if (align == 6) {
				// The shifts for alignment and half the text height are applied before the
				// rotation, and the saved transform is restored after drawing.
				g.translate(-txW / 2, txH / 2);
				g.rotate(a, xTextDest - txW / 2, yTextDest);
			} else if (align == 2) {
				g.translate(-txW, txH / 2);
				g.rotate(a, xTextDest - txW, yTextDest);
			} else {
				g.translate(0, txH / 2);
				g.rotate(a, xTextDest, yTextDest);
			}

			if (opts != -1) {
				fillTextBackground(align, opts, g, xTextDest, yTextDest, txW, tl);
			}

			Stroke oldStroke = g.getStroke();
			g.setStroke(decorationStroke);
			g.drawString(text, xTextDest, yTextDest);
			g.setStroke(oldStroke);
			g.setTransform(at);
		}
	}

	private void fillTextBackground(int align, int opts, Graphics2D g, float xTextDest, float yTextDest, float txW,
			TextLayout tl) {

		float x = xTextDest;

		if (align == 6) {
			x -= txW / 2;
		} else if (align == 2) {
			x -= txW;
		}

		// Option bit 2 forces the background fill even in transparent mode. Otherwise the fill
		// happens only when opaqueBackground is set.
		if ((opts & 2) != 0) {
			Color c = g.getColor();
			AffineTransform trans = g.getTransform();
			g.setColor(strokeColor);
			g.translate(x, yTextDest);
			// Layout bounds are relative to the baseline origin, so translating to the aligned
			// start and baseline puts the box under the glyphs.
			g.fill(tl.getBounds());
			g.setColor(c);
			g.setTransform(trans);
		} else {
			if (opaqueBackground) {
				Color c = g.getColor();
				AffineTransform trans = g.getTransform();
				g.setColor(strokeColor);
				g.translate(x, yTextDest);
				g.fill(tl.getBounds());
				g.setColor(c);
				g.setTransform(trans);
			}
		}
	}

	private void strokePaths(Graphics2D g2, List<com.solvalio.graphics.geom.shape.poly.PolygonShape> paths) {
		for (com.solvalio.graphics.geom.shape.poly.PolygonShape p : paths) {
			g2.draw(p);
		}
	}

	private void fillPaths(Graphics2D g2, List<com.solvalio.graphics.geom.shape.poly.PolygonShape> paths) {
		// Several polygons are merged under the even-odd rule, so a polygon inside another becomes
		// a hole. An empty list builds an empty path.
		if (paths.size() != 1) {
			GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
			for (int i = 0; i < paths.size(); i++) {
				path.append(paths.get(i), false);
			}
			g2.fill(path);
		} else {
			g2.fill(paths.get(0));
		}
	}

	/**
	 * this method sets the pen style; the width is scaled by the given scale.
	 * 
	 * @param g2
	 * @param penType
	 * @param width
	 * @param scale
	 */
	private void setStrokeStyle(Graphics2D g2, int penType, float width, float scale) {
		float scaledWidth;
		float widthFactor;
		// A width of zero is drawn one unit wide before scaling.
		if (width == 0) {
			scaledWidth = 1;
		} else {
			scaledWidth = width;
		}

		// the widthFactor transforms the pen's resolution to the renderer
		// resolution
		try {
			final int screenResolution = Toolkit.getDefaultToolkit().getScreenResolution();
			widthFactor = screenResolution / (float) records.getResolution();
		} catch (Throwable th) {
			// fall back to 96 dpi
			widthFactor = 96.0F / records.getResolution();
		}

		// widthFactor cancels across these two steps, leaving width times scale; for example,
		// width 3 at scale 0.5 gives 1.5.
		scaledWidth *= widthFactor;
		scaledWidth *= (scale / widthFactor);

		// Dash lengths are proportional to the store's dash scale over 350. At 350 a dash pattern
		// is 5 on and 2 off, and the miter limit grows with the same factor.
		float penTypeScale = (float) records.getDashScale() / 350f;
		if (penType == 0) { // Solid
			g2.setStroke(new BasicStroke(scaledWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));

		} else if (penType == 2) { // Dots
			float dash[] = { penTypeScale * 1, penTypeScale * 5 };
			g2.setStroke(
					new BasicStroke(scaledWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10 * penTypeScale, dash, 0));

		} else if (penType == 1) { // Dash
			float dash[] = { penTypeScale * 5, penTypeScale * 2 };
			g2.setStroke(
					new BasicStroke(scaledWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10 * penTypeScale, dash, 0));

		} else if (penType == 3) { // Dash dot
			float dash[] = { penTypeScale * 5, penTypeScale * 2, penTypeScale * 1, penTypeScale * 2 };
			g2.setStroke(
					new BasicStroke(scaledWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10 * penTypeScale, dash, 0));

		} else if (penType == 4) { // Dash dot dot
			float dash[] = { penTypeScale * 5, penTypeScale * 2, penTypeScale * 1, penTypeScale * 2, penTypeScale * 1,
					penTypeScale * 2 };
			g2.setStroke(
					new BasicStroke(scaledWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 15 * penTypeScale, dash, 0));

		} else {
			g2.setStroke(new BasicStroke(scaledWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
		}

	}

	/**
	 * Sets the stroke color.
	 * 
	 * @param store
	 *            the store
	 * @param g2
	 *            the g2
	 * @param objectIndx
	 *            the index of the object
	 */
	private void setStrokeColor(WmfRecordStore store, Graphics2D g2, int objectIndx) {
		int index = objectIndx;
		if (index >= 0) {
			GdiObject go = store.getObject(index);
			// Pens are stored with Color values, which this cast relies on.
			g2.setColor((Color) go.value);
			index = -1;
		}
	}

	/**
	 * This method will consider both the colour and the pattern-filled brush in
	 * making the choice.
	 * 
	 * @param store
	 *            the store
	 * @param g2
	 *            the g2
	 * @param objectIndx
	 *            the object index
	 */
	private void setPaintFromRecord(WmfRecordStore store, Graphics2D g2, int objectIndx) {
		int index = objectIndx;
		if (index >= 0) {
			GdiObject go = store.getObject(index);
			// Brush values are a Color, some other Paint such as a hatch, or DIB bytes that are
			// tiled as a texture.
			if (go.value instanceof Color) {
				g2.setColor((Color) go.value);
			} else if (go.value instanceof Paint) {
				g2.setPaint((Paint) go.value);
			} else {
				g2.setPaint(createTexturePaint((byte[]) go.value));
			}
			index = -1;
		}
	}

	/**
	 * This method will consider both the colour and the pattern-filled brush in
	 * making the choice.
	 * 
	 * @param store
	 *            the store
	 * @param objectIndx
	 *            the object index
	 */
	private Paint getPaintFromRecord(WmfRecordStore store, int objectIndx) {
		if (objectIndx >= 0) {
			GdiObject go = store.getObject(objectIndx);
			// A Color is itself a Paint and is returned as is. Anything else is treated as DIB
			// bytes, and null comes back when they cannot be decoded or no index is given.
			if (go.value instanceof Paint) {
				return (Paint) go.value;
			} else {
				return createTexturePaint((byte[]) go.value);
			}
		}

		return null;
	}
	
	/**
	 * Fill and stroke shape.
	 * 
	 * @param brushIdx
	 *            the fill brush
	 * @param penIdx
	 *            the pen brush
	 * @param shp
	 *            the shape to draw
	 * @param g2
	 *            the g2
	 */
	private void fillAndStrokeShape(int brushIdx, int penIdx, Shape shp, Graphics2D g2) {

		if (brushIdx >= 0) {
			Paint paint = getPaintFromRecord(records, brushIdx);

			// A brush that yields no paint is not filled. White is skipped only while the
			// background is pending, after which any paint fills.
			if (paint != null && (!backgroundPending || !(paint.equals(Color.white)))) {
				setPaintFromRecord(records, g2, brushIdx);
				g2.fill(shp);
				backgroundPending = false;
			}
		}

		if (penIdx >= 0) {
			Paint paint = getPaintFromRecord(records, penIdx);

			// Pen objects hold Colors, so the white test compares the pen colour directly.
			if (!backgroundPending || !(paint.equals(Color.white))) {
				setStrokeColor(records, g2, penIdx);
				g2.draw(shp);
				backgroundPending = false;
			}
		}
	}

	/**
	 * Stroke shape.
	 * 
	 * @param penIdx
	 *            the pen brush (color)
	 * @param shp
	 *            the shape to draw
	 * @param g2
	 *            the g2
	 */
	private void strokeShape(int penIdx, Shape shp, Graphics2D g2) {

		if (penIdx >= 0) {
			Paint paint = getPaintFromRecord(records, penIdx);

			// The same white-while-pending rule as in fillAndStrokeShape, for outlines only.
			if (!backgroundPending || !(paint.equals(Color.white))) {
				setStrokeColor(records, g2, penIdx);
				g2.draw(shp);
				backgroundPending = false;
			}
		}
	}

	/**
	 * Returns the offset of the text for vertical alignment
	 * 
	 * @param layout
	 *            the layout
	 * @param align
	 *            the align style
	 * @return the baseline offset
	 */
	private float getTextAlignOffset(TextLayout layout, int align) {
		// Baseline value 8 lifts the text by its descent so the glyphs sit above y, and 0 lowers
		// it by its ascent so y is the top of the text. Any other value leaves y on the baseline.
		if (align == 8) {
			return -layout.getDescent();
		} else if (align == 0) {
			return layout.getAscent();
		}
		return 0;
	}

	@Override
	public WmfRecordStore getRecords() {
		return records;
	}

}
