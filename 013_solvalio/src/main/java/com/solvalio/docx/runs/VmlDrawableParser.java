/*
 * Turns the children of a VML container element into anchored layout items. parseDrawable walks
 * the children in order and hands the first shape, line or rectangle to a matching factory method,
 * re-parsing untyped elements from their XML text. Each factory reads the inline style string
 * through StyleUtil, builds placement and wrap data, and wraps a VML drawing in an
 * AnchoredDrawable. Shapes become pictures when they carry image data and ShapeDrawable text boxes
 * otherwise. The nested ShapeLayout extracts size and placement from a style string for the shape
 * and rectangle paths.
 */
package com.solvalio.docx.runs;

import com.solvalio.docx.AnchoredDrawable;
import com.solvalio.docx.layout.LayoutContext;
import com.solvalio.docx.layout.items.drawables.LayoutItem;
import com.solvalio.docx.parts.DocumentContext;
import com.solvalio.docx.parts.RelationshipResolver;
import com.solvalio.docx.parts.ShapePlacement;
import com.solvalio.docx.units.Dimension2;
import com.solvalio.drawing.PlaceableDrawing;
import com.solvalio.logging.Logger;
import org.apache.poi.xwpf.usermodel.XWPFPictureData;
import com.solvalio.shape.vml.ShapeAnchor;
import com.solvalio.shape.vml.TextBoxShapeProperties;
import com.solvalio.shape.vml.VmlLine;
import com.solvalio.shape.vml.VmlPicture;
import com.solvalio.shape.vml.VmlRectangle;
import com.solvalio.style.StyleUtil;
import com.solvalio.word.WordException;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTxbxContent;

import schemasMicrosoftComOfficeWord.CTWrap;
import schemasMicrosoftComOfficeWord.STWrapType;

import schemasMicrosoftComVml.CTImageData;
import schemasMicrosoftComVml.CTLine;
import schemasMicrosoftComVml.CTRect;
import schemasMicrosoftComVml.CTShape;
import schemasMicrosoftComVml.CTTextbox;

/**
 * Creates layout items from VML shape, line and rectangle elements.
 */
public class VmlDrawableParser {

	/**
	 * Returns on the first child recognised as a shape, line or rectangle, even when its factory
	 * yields null. Later siblings are examined only after unrecognised children or failed
	 * re-parses.
	 */
	public static LayoutItem parseDrawable(XmlObject o, DocumentContext resources, LayoutContext context) throws WordException {
		XmlCursor cursor = o.newCursor();
		try {
		// Only direct children are visited, so a container with no children, or none that match,
		// ends in null.
		if (cursor.toFirstChild()) {
			do { 
				XmlObject xobj = cursor.getObject();
				if (xobj instanceof CTShape)
					return createShapeDrawable((CTShape)xobj, resources, context);
				else if (xobj instanceof CTLine)
					return createLineDrawable((CTLine)xobj, resources);
				else if (xobj instanceof CTRect)
					return createRectDrawable((CTRect)xobj);
				else {
					// fall back to parsing the element from its XML text
					QName name = cursor.getName();
					// Untyped children are matched by local name alone, and rectangles have no
					// such fallback.
					if (name.getLocalPart().equals("shape")) {
						try {
							CTShape shape = CTShape.Factory.parse(xobj.xmlText());
							return createShapeDrawable(shape, resources, context);
						} catch (XmlException xe) {
							// A parse failure is logged, and the loop moves on to the next sibling
							// instead of returning.
							Logger.error("Error parsing shape xml: " + xobj);
						}
					} else if (name.getLocalPart().equals("line")) {
						try {
							CTLine line = CTLine.Factory.parse(xobj.xmlText());
							return createLineDrawable(line, resources);
						} catch (XmlException xe) {
							Logger.error("Error parsing VML line xml: " + xobj);
						}
					}
				}
			} while (cursor.toNextSibling());
		}
		} finally {
			// Disposing in finally releases the cursor on every exit, including the returns inside
			// the loop.
			cursor.dispose();
		}

		return null;
	}
	
	/**
	 * Sometimes a rectangle rather than a shape is specified
	 */
	private static LayoutItem createRectDrawable(CTRect rect) {
		// Without a style there is no size, so no item is made.
		if (!rect.isSetStyle())
			return null;

		String style = rect.getStyle();
		ShapeLayout shapeLayout = new ShapeLayout(style, rect.getWrapList());
		if (shapeLayout.width == null || shapeLayout.height == null)
			return null;

		// A stroke weight that parses to zero or less rejects the rectangle below.
		float strokeWidth = StyleUtil.parseDimension(rect.getStrokeweight()).floatValue();
		@SuppressWarnings("unused")
		Color strokeColor = StyleUtil.parseColor(rect.getStrokecolor());

		float wrapOffsetLeft = shapeLayout.placement != null ? shapeLayout.placement.left : 0F;
		float wrapOffsetTop = shapeLayout.placement != null ? shapeLayout.placement.top : 0F;
		// Offsets default to 0 when ShapeLayout built no placement. isEmpty depends only on width
		// and height, so a zero width or height rejects the rectangle.
		Rectangle2D.Double shapeBounds = new Rectangle2D.Double(wrapOffsetLeft, wrapOffsetTop, shapeLayout.width.floatValue(), shapeLayout.height.floatValue());

		if (shapeBounds.isEmpty() || strokeWidth <= 0)
			return null;
		
		// The anchor used for drawing is rebuilt by ShapeAnchor from the same style string and
		// wrap list.
		ShapeAnchor wrapShape = new ShapeAnchor(style, rect.getWrapList());
		return new AnchoredDrawable(new PlaceableDrawing(new VmlRectangle(rect)), wrapShape);
	}

	private static LayoutItem createLineDrawable(CTLine line, DocumentContext resources) {
		String fromPoint = line.getFrom();
		float startX = 0;
		float startY = 0;

		// A value such as "10pt,20pt" splits into two parts, each parsed by
		// StyleUtil.parseDimension. One part or three leaves both coordinates at 0.
		String[] fromParts = fromPoint.split(",");
		if (fromParts.length == 2) {
			startX = StyleUtil.parseDimension(fromParts[0]).floatValue();
			startY = StyleUtil.parseDimension(fromParts[1]).floatValue();
		}
		
		float endX = 0;
		float endY = 0;
		String toPoint = line.getTo();
		String[] toParts = toPoint.split(",");
		if (toParts.length == 2) {
			endX = StyleUtil.parseDimension(toParts[0]).floatValue();
			endY = StyleUtil.parseDimension(toParts[1]).floatValue();
		}
		
		// Endpoints are parsed before this check, but a line without a style still yields no item.
		if (!line.isSetStyle())
			return null;

		Map<String, String> propertyMap = StyleUtil.parseStyle(line.getStyle());
		ShapePlacement.RelativeTo hAlignFrame = ShapePlacement.RelativeTo.TEXT;
		ShapePlacement.RelativeTo vAlignFrame = ShapePlacement.RelativeTo.TEXT;

		// Frames stay TEXT unless the line is absolutely positioned and names "margin" or "page";
		// any other relative value keeps TEXT.
		String pos = propertyMap.get("position");
		if (pos != null && pos.equals("absolute")) {
			String pxTo = propertyMap.get("mso-position-horizontal-relative");
			if (pxTo != null) {
				if (pxTo.equals("margin")) {
					hAlignFrame = ShapePlacement.RelativeTo.MARGIN;
				} else if (pxTo.equals("page")) {
					hAlignFrame = ShapePlacement.RelativeTo.PAGE;
				}
			}

			String pyTo = propertyMap.get("mso-position-vertical-relative");
			if (pyTo != null) {
				if (pyTo.equals("margin")) {
					vAlignFrame = ShapePlacement.RelativeTo.MARGIN;
				} else if (pyTo.equals("page")) {
					vAlignFrame = ShapePlacement.RelativeTo.PAGE;
				}
			}
		}

		// An absent wrap-distance key passes null to parseDimension, and the result goes straight
		// to floatValue.
		Dimension2 marginLeft = StyleUtil.parseDimension(propertyMap.get("mso-wrap-distance-left"));
		Dimension2 marginRight = StyleUtil.parseDimension(propertyMap.get("mso-wrap-distance-right"));
		Dimension2 marginTop = StyleUtil.parseDimension(propertyMap.get("mso-wrap-distance-top"));
		Dimension2 marginBottom = StyleUtil.parseDimension(propertyMap.get("mso-wrap-distance-bottom"));

		List<CTWrap> wrapList = line.getWrapList();
		// For lines, any wrap element, whatever its type, turns wrapping on, whereas ShapeLayout
		// turns it off for type NONE.
		boolean wrapText = wrapList != null && !wrapList.isEmpty(); 
		
		// The start point is the placement origin, both alignments are ABSOLUTE and the z-index is
		// 0.
		ShapePlacement layout = new ShapePlacement(startX, startY, marginLeft.floatValue(), 
					marginRight.floatValue(), marginTop.floatValue(), marginBottom.floatValue(), 
					hAlignFrame, vAlignFrame, wrapText, ShapePlacement.HorizontalAlign.ABSOLUTE, 
					ShapePlacement.VerticalAlign.ABSOLUTE, 0);

		float strokeWidth = StyleUtil.parseDimension(line.getStrokeweight()).floatValue();
		Color strokeColor = StyleUtil.parseColor(line.getStrokecolor());
		
		// The anchor's size is the span between the endpoints: parsed points 10,20 and 110,20 give
		// width 100 and height 0.
		ShapeAnchor wrapShape = new ShapeAnchor(layout, Math.abs(startX - endX), Math.abs(startY - endY));
		return new AnchoredDrawable(new PlaceableDrawing(new VmlLine(startX, endX, startY, endY, strokeColor, strokeWidth)), wrapShape);
	}

	private static LayoutItem createShapeDrawable(CTShape shape, DocumentContext resources, LayoutContext context) throws WordException {
		if (!shape.isSetStyle()) {
			return null;
		}

		String style = shape.getStyle();
		// ShapeLayout is only checked on the text-box path, where a null placement rejects the
		// shape; pictures rely on ShapeAnchor alone.
		ShapeLayout shapeLayout = new ShapeLayout(style, shape.getWrapList());

		ShapeAnchor wrapShape = new ShapeAnchor(style, shape.getWrapList());

		List<CTImageData> images = shape.getImagedataList();
		// Only the first image data element is used. Image data without an id2 falls through to
		// null, and text boxes are not checked.
		if (!images.isEmpty()) {
			CTImageData data = images.get(0);
			if (data.isSetId2()) {
				String id = data.getId2();
				try {
					XWPFPictureData pic = resources.getPictureData(id);
					// A missing picture and an unresolvable relationship id both produce no item
					// rather than an error.
					if (pic == null) {
						return null;
					}
					
					return new AnchoredDrawable(new PlaceableDrawing(
								  new VmlPicture(pic, wrapShape.getWidth(), wrapShape.getHeight())),
								  wrapShape);
				} catch (RelationshipResolver.RelationshipException e) {
					return null;
				}
			}
		} else {
			List<CTTextbox> textList = shape.getTextboxList();
			if (textList != null && !textList.isEmpty()) {
				CTTextbox textbox = textList.get(0);
				if (textbox != null) {
					CTTxbxContent txbx = textbox.getTxbxContent();
					// A text box needs both content and a placement, and ShapeLayout sets
					// placement only when width, height and a non-static position are present.
					if (txbx != null && shapeLayout.placement != null) {
						TextBoxShapeProperties para = new TextBoxShapeProperties(txbx);
						return new AnchoredDrawable(new PlaceableDrawing(new ShapeDrawable(para, resources)), wrapShape);
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Parses a style string into size and placement. Width and height stay null when either key is
	 * missing, and placement also stays null when position is absent or "static".
	 */
	private static class ShapeLayout {
		public Dimension2 width;
		public Dimension2 height;
		public ShapePlacement placement;
		
		public ShapeLayout(String style, List<CTWrap> wrapList) {
			Map<String, String> propertyMap = StyleUtil.parseStyle(style);
			
			String widthStr = (String) propertyMap.get("width");
			String heightStr = (String) propertyMap.get("height");
			String zIndexStr = (String) propertyMap.get("z-index");
			int zIndex = 0;
			// A non-numeric z-index is ignored and 0 is kept.
			if (zIndexStr != null) {
				try {
					zIndex = Integer.parseInt(zIndexStr);
				} catch (NumberFormatException nfe) {
					// not a number
				}
			}
			
			// Returning here leaves all three fields null, even when one of the two dimensions was
			// given.
			if (widthStr == null || heightStr == null) {
				return;
			}
			
			width = StyleUtil.parseDimension(widthStr);
			height = StyleUtil.parseDimension(heightStr);

			Dimension2 left = StyleUtil.parseDimension(propertyMap.get("left"));
			Dimension2 top = StyleUtil.parseDimension((String) propertyMap.get("top"));
			Dimension2 marginLeft = StyleUtil.parseDimension((String)propertyMap.get("margin-left"));
			Dimension2 marginRight = StyleUtil.parseDimension((String)propertyMap.get("margin-right"));
			Dimension2 marginTop = StyleUtil.parseDimension((String)propertyMap.get("margin-top"));
			Dimension2 marginBottom = StyleUtil.parseDimension((String)propertyMap.get("margin-bottom"));
			
			// Shape frames default to MARGIN, whereas lines default to TEXT.
			ShapePlacement.RelativeTo hAlignFrame = ShapePlacement.RelativeTo.MARGIN;
			ShapePlacement.RelativeTo vAlignFrame = ShapePlacement.RelativeTo.MARGIN;
			ShapePlacement.VerticalAlign vAlignType = ShapePlacement.VerticalAlign.ABSOLUTE;
			ShapePlacement.HorizontalAlign hAlignType = ShapePlacement.HorizontalAlign.ABSOLUTE;
			
			String position = propertyMap.get("position");
			if (position != null && !position.equals("static")) {

				// In the absence of a wrap element we just leave these defaults in place
				STWrapType.Enum wrapType = null;
				
				boolean wrapText = true;
				String hAlignStr = propertyMap.get("mso-position-horizontal");

				String vAssocStr = propertyMap.get("mso-position-vertical-relative");
				String hAssocStr = propertyMap.get("mso-position-horizontal-relative");

				// Vertical "line" is treated like "text", and horizontal "char" maps to COLUMN;
				// any other value keeps MARGIN.
				if (vAssocStr != null) {
					if (vAssocStr.equals("page")) {
						vAlignFrame = ShapePlacement.RelativeTo.PAGE;
					} else if (vAssocStr.equals("text")) {
						vAlignFrame = ShapePlacement.RelativeTo.TEXT;
					} else if (vAssocStr.equals("line")) {
						vAlignFrame = ShapePlacement.RelativeTo.TEXT;
					}
				}
				
				if (hAssocStr != null) {
					if (hAssocStr.equals("page")) {
						hAlignFrame = ShapePlacement.RelativeTo.PAGE;
					} else if (hAssocStr.equals("text")) {
						hAlignFrame = ShapePlacement.RelativeTo.TEXT;
					} else if (hAssocStr.equals("char")) {
						hAlignFrame = ShapePlacement.RelativeTo.COLUMN;
					}
				}

				// Only "center" changes the horizontal alignment, and the vertical alignment is
				// always ABSOLUTE.
				if (hAlignStr != null && hAlignStr.equals("center")) {
					hAlignType = ShapePlacement.HorizontalAlign.CENTER;
				}

				if (wrapList != null && !wrapList.isEmpty()) {
					CTWrap wrap = wrapList.get(0);
					if (wrap != null) {
						wrapType = wrap.getType();
						if (wrap.isSetAnchorx()) {
							// A wrap anchor overrides the style's relative frame: a value of 2
							// selects PAGE, and any other value selects MARGIN.
							hAlignFrame = wrap.getAnchorx().intValue() == 2 ? ShapePlacement.RelativeTo.PAGE : ShapePlacement.RelativeTo.MARGIN;
						}

						if (wrap.isSetAnchory()) {
							vAlignFrame = wrap.getAnchory().intValue() == 2 ? ShapePlacement.RelativeTo.PAGE : ShapePlacement.RelativeTo.MARGIN;
						}
					}
				}
				
				// With no wrap element, or a wrap type of NONE, text does not wrap around the
				// shape; every other type wraps.
				if (wrapType == null || wrapType.equals(STWrapType.NONE)) {
					wrapText = false;
				}
				
				// left and top become the placement origin, and absent keys pass null to
				// parseDimension.
				placement = new ShapePlacement(left.floatValue(),
									top.floatValue(),
									marginLeft.floatValue(),
									marginRight.floatValue(),
									marginTop.floatValue(),
									marginBottom.floatValue(),
									hAlignFrame,
									vAlignFrame,
									wrapText,
									hAlignType,
									vAlignType, 
									zIndex);
			}
		}

	}

}
