package com.solvalio.pdf.annotation;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.support.PdfMessages;
import com.solvalio.xml.XmlElement;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

/**
 * An ellipse (subtype Circle) fitted in its rectangle, stroked in its colour and filled with its interior colour.
 */
public class CircleAnnotation extends ShapeAnnotation {

	public CircleAnnotation(double pageHeight, ResourceContext resourceContext) {
		super(pageHeight, resourceContext);
	}

	@Override
	public String getTypeName() {
		return PdfMessages.bundle.getString("Circle");
	}

	/**
	 * The outline lies half a stroke inside the bounds, so the stroke stays within them.
	 */
	private Shape createOutline() {
		Rectangle2D r = getInnerFrame();
		return new Ellipse2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight());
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
		return "Circle";
	}

	@Override
	protected XmlElement buildXfdf() throws PDFException {
		return buildClosedXfdf("circle");
	}

	public static void readXfdf(XmlElement e, PdfDictionary dictionary) {
		readClosedXfdf(e, dictionary, "Circle");
	}
}
