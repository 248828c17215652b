package com.solvalio.pdf.annotation;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.support.PdfMessages;
import com.solvalio.xml.XmlElement;

import java.awt.Graphics2D;
import java.awt.Shape;

/**
 * A rectangle (subtype Square), stroked in its colour and filled with its interior colour.
 */
public class SquareAnnotation extends ShapeAnnotation {

	public SquareAnnotation(double pageHeight, ResourceContext resourceContext) {
		super(pageHeight, resourceContext);
	}

	/**
	 * A square drawn by the area highlight tool when areaHighlight is set.
	 */
	protected boolean areaHighlight;

	public boolean isAreaHighlight() {
		return areaHighlight;
	}

	public SquareAnnotation(double pageHeight, ResourceContext resourceContext, boolean areaHighlight) {
		this(pageHeight, resourceContext);
		this.areaHighlight = areaHighlight;
	}

	@Override
	public String getTypeName() {
		return PdfMessages.bundle.getString("Square");
	}

	/**
	 * The outline lies half a stroke inside the bounds, so the stroke stays within them.
	 */
	private Shape createOutline() {
		return getInnerFrame();
	}

	/**
	 * Drawn from the appearance stream when there is one.
	 */
	@Override
	public void drawAppearance(Graphics2D g) {
		drawOutline(g, createOutline(), true);
	}

	@Override
	public void updateHitShape() {
		hitShape = createOutline();
	}

	@Override
	protected Shape getAppearanceOutline() {
		return createOutline();
	}

	@Override
	public String getSubtype() {
		return "Square";
	}

	@Override
	protected XmlElement buildXfdf() throws PDFException {
		return buildClosedXfdf("square");
	}

	public static void readXfdf(XmlElement e, PdfDictionary dictionary) {
		readClosedXfdf(e, dictionary, "Square");
	}
}
