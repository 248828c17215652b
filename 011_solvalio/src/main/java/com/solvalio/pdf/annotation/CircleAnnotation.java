package com.solvalio.pdf.annotation;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.action.EditorContext;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.support.PdfMessages;
import com.solvalio.xml.XmlElement;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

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
	 * The shape is moved and sized through its bounds; there is no editor of its own.
	 */
	@Override
	public JComponent createEditor(Point2D offset, EditorContext editorContext) {
		return null;
	}

	/**
	 * The outline lies half a stroke inside the bounds, so the stroke stays within them.
	 */
	private Shape createOutline() {
		double w = getStrokeWidth() / 2;
		return new Ellipse2D.Double(w, w, Math.max(0, getBounds().getWidth() - 2 * w), Math.max(0, getBounds().getHeight() - 2 * w));
	}

	/**
	 * Drawn from the appearance stream when there is one.
	 */
	@Override
	public void drawAppearance(Graphics2D g) {
		if (getAppearanceForm() != null) {
			paintAppearance(g);
			return;
		}
		Shape outline = createOutline();
		if (getInteriorColor() != null) {
			g.setColor(getInteriorColor());
			g.fill(outline);
		}
		if (getColor() != null && getStrokeWidth() > 0) {
			g.setColor(getColor());
			g.setStroke(getStroke());
			g.draw(outline);
		}
	}

	@Override
	public void updateHitShape() {
		hitShape = createOutline();
	}

	@Override
	public String getSubtype() {
		return "Circle";
	}

	@Override
	protected XmlElement buildXfdf() throws PDFException {
		XmlElement e = new XmlElement("circle");
		XfdfUtil.setColorAttribute(e, "interior-color", getInteriorColor());
		return e;
	}

	public static void readXfdf(XmlElement e, PdfDictionary dictionary) {
		dictionary.put("Subtype", new PdfName("Circle"));
		if (e.getAttribute("interior-color") != null) {
			dictionary.put("IC", XfdfUtil.parseColor(e.getAttribute("interior-color")));
		}
	}
}
