/*
 * Collects the image data and shape attributes of one DrawingML picture element. The constructor
 * asks findBlipFills for up to two blip fills. The first is the picture's direct blipFill or,
 * failing that, the one under AlternateContent/Choice; the second is the one under
 * AlternateContent/Fallback. loadPictureData resolves each fill's embed relationship id through
 * the Background, so the list ends up with zero, one or two images, the Choice image ahead of the
 * Fallback one. The spPr element, when present, is wrapped in a ShapeProperties.
 */
package com.solvalio.drawing2;

import com.solvalio.docx.parts.Background;
import com.solvalio.docx.parts.DocumentPart;
import com.solvalio.docx.parts.PictureLookup.MissingPictureException;
import com.solvalio.logging.Logger;
import com.solvalio.render.shapes.Picture;
import com.solvalio.render.shapes.ShapeAttributes;
import com.solvalio.word.layout.OoxmlUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.drawingml.x2006.main.CTBlip;
import org.openxmlformats.schemas.drawingml.x2006.main.CTBlipFillProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTShapeProperties;
import org.openxmlformats.schemas.drawingml.x2006.picture.CTPicture;
import org.apache.poi.xwpf.usermodel.XWPFPictureData;

public class PictureImages implements Picture {
	private List<XWPFPictureData> pictures;
	private ShapeAttributes shapeProperties;

	/**
	 * Plain holder whose slots stay null until set; it lets findBlipFills return the Choice and
	 * Fallback fills together.
	 */
	private static class Pair<A, B> {
		private A first;
		private B second;

		public void setFirst(A first) {
			this.first = first;
		}

		public A getFirst() {
			return first;
		}

		public void setSecond(B second) {
			this.second = second;
		}

		public B getSecond() {
			return second;
		}
	}

	public PictureImages(CTPicture pic, Background background, DocumentPart docPart) {
		pictures = new ArrayList<XWPFPictureData>();

		// The pair's order sets the list order, and a fill whose image cannot be resolved is
		// skipped rather than stored as null.
		Pair<CTBlipFillProperties, CTBlipFillProperties> blipFills = findBlipFills(pic);
		CTBlipFillProperties blipFill = blipFills.getFirst();
		if (blipFill != null) {
			XWPFPictureData pictureData = loadPictureData(blipFill, background);
			if (pictureData != null)
				pictures.add(pictureData);
		}

		blipFill = blipFills.getSecond();
		if (blipFill != null) {
			XWPFPictureData pictureData = loadPictureData(blipFill, background);
			if (pictureData != null)
				pictures.add(pictureData);
		}
		
		// Without spPr, shapeProperties stays null and getShapeProperties returns null.
		CTShapeProperties shape = pic.getSpPr();
		if (shape != null)
			this.shapeProperties = new ShapeProperties(shape, docPart);
	}
	
	@Override
	public List<XWPFPictureData> getPictures() {
		// The field itself is returned, so changes made by a caller show up in this object.
		return pictures;
	}

	@Override
	public ShapeAttributes getShapeProperties() {
		return this.shapeProperties;
	}

	/***************************** Utilities ******************************/

	private static Pair<CTBlipFillProperties, CTBlipFillProperties> findBlipFills(CTPicture pic) {
		Pair<CTBlipFillProperties, CTBlipFillProperties> pair = new Pair<CTBlipFillProperties, CTBlipFillProperties>();
		
		// A direct blipFill wins and returns at once with the second slot null, so
		// AlternateContent is never examined.
		CTBlipFillProperties blipFill = pic.getBlipFill();
		if (blipFill != null) {
			pair.setFirst(blipFill);
			return pair;
		}

		XmlObject alternateContent = OoxmlUtils.findChild(pic, "AlternateContent"); //$NON-NLS-1$
		if (alternateContent != null) {
			XmlObject choice = OoxmlUtils.findChild(alternateContent, "Choice"); //$NON-NLS-1$
			if (choice != null) {
				XmlObject choiceblipFill = OoxmlUtils.findChild(choice, "blipFill"); //$NON-NLS-1$
				if (choiceblipFill != null) {
					try {
						// findChild yields an untyped XmlObject, so its XML text is parsed again
						// into a typed CTBlipFillProperties. A parse failure is only logged and
						// leaves that slot null, and the Fallback is still tried.
						blipFill = CTBlipFillProperties.Factory.parse(choiceblipFill.xmlText());
						pair.setFirst(blipFill);
					} catch (Exception e) {
						Logger.error("Problem getting picture data from choice: " + pic.toString()); //$NON-NLS-1$
					}
				}
			}

			XmlObject fallback = OoxmlUtils.findChild(alternateContent, "Fallback"); //$NON-NLS-1$
			if (fallback != null) {
				XmlObject fallbackblipFill = OoxmlUtils.findChild(fallback, "blipFill"); //$NON-NLS-1$
				if (fallbackblipFill != null) {
					try {
						blipFill = CTBlipFillProperties.Factory.parse(fallbackblipFill.xmlText());
						pair.setSecond(blipFill);
					} catch (Exception e) {
						Logger.error("Problem getting picture data from fallback: " + pic.toString()); //$NON-NLS-1$
					}
				}
			}
		}

		// Callers still get an empty pair here rather than null, so they must check both slots.
		if (pair.getFirst() == null && pair.getSecond() == null)
			Logger.error("Problem getting picture location: " + pic.toString()); //$NON-NLS-1$
		
		return pair;
	}

	/**
	 * Returns null when the fill, blip or embed id is absent, or when the lookup throws
	 * MissingPictureException; that exception's stack trace is printed and not rethrown.
	 */
	private XWPFPictureData loadPictureData(CTBlipFillProperties blipFill, Background background) {
		if (blipFill != null) {
			CTBlip blip = blipFill.getBlip();

			if (blip != null) {
				String rId = blip.getEmbed();

				if (rId != null) {
					try {
						XWPFPictureData pictureData = background.getPicture(rId);
						return pictureData;
					} catch (MissingPictureException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return null;
	}
	
}
