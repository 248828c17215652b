/*
 * Turns one drawing element from the document XML into a layout item, or returns null when no part
 * of it can be read. parseDrawing picks the position element, using the first anchor if there is
 * one and otherwise the first inline. parseGraphic then looks inside its graphic data for a group,
 * a picture or a single shape, in that order. Each kind is wrapped in a ContainerItem or
 * PlaceableItem, and that item plus its position info becomes a WordFlow. Missing parts are logged
 * rather than thrown, except for null drawing or graphic arguments.
 */
package com.solvalio.docx.runs;

import com.solvalio.layout3.WordFlow;
import com.solvalio.layout3.render.FieldContext;
import com.solvalio.docx.parts.Background;
import com.solvalio.docx.parts.DocumentPart;
import com.solvalio.drawing.ContainerItem;
import com.solvalio.drawing.LayoutItem;
import com.solvalio.drawing.PlaceableItem;
import com.solvalio.drawing.StyleProperties;
import com.solvalio.h.drawing.AnchorImageInfo;
import com.solvalio.h.drawing.InlineImageInfo;
import com.solvalio.drawing2.PictureImages;
import com.solvalio.graphics.shapes.xml.XmlGroupElement;
import com.solvalio.graphics.shapes.xml.XmlShapeElement;
import com.solvalio.logging.Logger;

import java.awt.geom.Rectangle2D;
import java.util.List;

import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.drawingml.x2006.main.CTGraphicalObject;
import org.openxmlformats.schemas.drawingml.x2006.main.CTGraphicalObjectData;
import org.openxmlformats.schemas.drawingml.x2006.picture.CTPicture;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.CTAnchor;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.CTInline;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDrawing;

public class DrawingParser {

	/**
	 * Finds the first picture child of the graphic data.
	 */
	private static CTPicture findPicture(CTGraphicalObjectData graphicData) {
		// Children are selected by the picture schema's namespace and the local name "pic". Only
		// results that really are CTPicture instances are accepted, and the first one wins, so the
		// result is null when none match.
		XmlObject[] pics = graphicData.selectChildren(CTPicture.type.getName().getNamespaceURI(), "pic");
		CTPicture shapePictureContainer = null;
		for (XmlObject xmlObject : pics) {
			if (xmlObject instanceof CTPicture) {
				shapePictureContainer = (CTPicture) xmlObject;
				break;
			}
		}
		return shapePictureContainer;
	}

	private static XmlObject findWordShape(CTGraphicalObjectData graphicData) {
		// Only the first "wsp" child in the wordprocessing shape namespace is used, and null means
		// there is none.
		XmlObject[] found = graphicData.selectChildren("http://schemas.microsoft.com/office/word/2010/wordprocessingShape", "wsp");
		if (found != null && found.length > 0) {
			return found[0];
		}
		return null;
	}

	private static XmlObject findGroupShape(CTGraphicalObjectData graphicData) {
		// Like findWordShape, but for a "wgp" group child in its own namespace.
		XmlObject[] found = graphicData.selectChildren("http://schemas.microsoft.com/office/word/2010/wordprocessingGroup", "wgp");
		if (found != null && found.length > 0) {
			return found[0];
		}
		return null;
	}

	/**
	 * The checks run in a fixed order: group, then picture, then single shape. Graphic data
	 * holding a group is treated as a group even if it also has picture or shape children.
	 */
	private static LayoutItem parseGraphic(CTGraphicalObject graphicElement, Background background, DocumentPart part) {
		if (graphicElement == null)
			throw new IllegalArgumentException("graphicELement should not be null");
		CTGraphicalObjectData graphicData = graphicElement.getGraphicData();
		// A missing graphicData is logged and yields null instead of an exception, so the drawing
		// is skipped rather than failing the document.
		if (graphicData == null) {
			Logger.log("graphicElement does not seem to have a graphicData element, can not parse: " + graphicElement.toString());
			return null;
		}

		/**
		 * figure out the shape type we are processing
		 */
		XmlObject shapeGroup = findGroupShape(graphicData);
		if (shapeGroup != null) {
			// A group becomes a ContainerItem because ShapeGroup holds child items, while pictures
			// and single shapes become PlaceableItem leaves.
			XmlGroupElement groupDrawable = new XmlGroupElement(shapeGroup, background, part);
			ShapeGroup sGroup = new ShapeGroup(groupDrawable, background);
			return new ContainerItem(sGroup);
		}

		CTPicture shapePictureContainer = findPicture(graphicData);
		if (shapePictureContainer != null)
			return new PlaceableItem(new PictureShape(new PictureImages(shapePictureContainer, background, part), background));

		XmlObject wordShape = findWordShape(graphicData);
		if (wordShape != null) {
			XmlShapeElement xmlShape = new XmlShapeElement(wordShape, part);
			ShapeDrawable sDraw = new ShapeDrawable(xmlShape, background);
			return new PlaceableItem(sDraw);
		}

		return null;
	}

	/**
	 * Parses a drawing block in the document xml.
	 */
	public static com.solvalio.docx.layout.items.inline.LayoutItem parseDrawing(CTDrawing drawing, FieldContext shapePool, DocumentPart part, Background background) {
		if (drawing == null) {
			throw new IllegalArgumentException("drawing should not be null");
		}
		StyleProperties info = null;
		LayoutItem layoutItem = null;
		List<CTAnchor> anchorList = drawing.getAnchorList();
		// Anchored placement takes precedence, and the inline list is only read when the anchor
		// list is null or empty. In either case only the first entry is used.
		if (anchorList == null || anchorList.isEmpty() == true) {
			List<CTInline> inlineList = drawing.getInlineList();
			if (inlineList == null || inlineList.isEmpty()) {
				Logger.log("can not parse drawing, it does not seem to have an anchor or inline element: " + drawing.toString());
			} else {
				CTInline inlineElement = inlineList.get(0);
				if (inlineElement != null) {
					// Inline position info does not depend on the graphic, so it is built first.
					// The anchor branch must build its info after parsing, because AnchorImageInfo
					// needs the item's bounds.
					info = inlinePosition(inlineElement);
					layoutItem = parseGraphic(inlineElement.getGraphic(), background, part);
				} else {
					Logger.log("Drawing's InlineList contained null entry at head");
					Logger.log("Drawing's XML: " + drawing.toString());
				}
			}

		} else {
			CTAnchor anchorElement = anchorList.get(0);
			if (anchorElement != null) {
				layoutItem = parseGraphic(anchorElement.getGraphic(), background, part);
				if (layoutItem != null) {
					info = anchorPosition(anchorElement, layoutItem.getBounds());
				}
			} else {
				Logger.log("Drawing's AnchorList contained null entry at head");
				Logger.log("Drawing's XML: " + drawing.toString());
			}
		}

		// Whenever an item was produced, its branch has also built info, so WordFlow always gets
		// both.
		if (layoutItem != null) {
			return new WordFlow(layoutItem, info);
		}
		// A null result means the drawing held nothing usable, and callers must expect it.
		return null;
	}

	private static StyleProperties inlinePosition(CTInline xmlInline) {
		return new InlineImageInfo(xmlInline);
	}

	private static StyleProperties anchorPosition(CTAnchor anchor, Rectangle2D imageBounds) {
		return new AnchorImageInfo(anchor, imageBounds);
	}
}
