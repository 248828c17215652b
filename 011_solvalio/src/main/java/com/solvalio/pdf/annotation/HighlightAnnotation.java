package com.solvalio.pdf.annotation;

import com.solvalio.pdf.annotations.model.TextMarkupAnnotation;

import com.solvalio.document.Destinations;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.util.DrawContext;
import com.solvalio.xml.XmlElement;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Vector;

/**
 * Text markup over the quadrilaterals (QuadPoints) of marked text: a highlight fills them, an
 * underline, a strike-out or a squiggly line runs along their bottom or middle. The subtype is
 * the one read from the file, Highlight for a new one.
 */
public class HighlightAnnotation extends MarkupAnnotation implements TextMarkupAnnotation {
	private String subtype;
	private String intent;
	private Vector<Point2D[]> quads = new Vector<Point2D[]>();

	public HighlightAnnotation(double pageHeight, String intent, ResourceContext resourceContext) {
		super(pageHeight, resourceContext);
		this.intent = intent;
	}

	/**
	 * The IT entry, or null.
	 */
	public String getIntent() {
		return intent;
	}

	/**
	 * Drawn from the appearance stream when there is one. Each quad's points run top left, top
	 * right, bottom left, bottom right, the order files use, so the edge from 2 to 3 is the
	 * bottom of the text.
	 */
	@Override
	public void drawAppearance(Graphics2D g) {
		if (getAppearanceForm() != null) {
			paintAppearance(g);
			return;
		}
		if (getColor() == null) {
			return;
		}
		g.setColor(getColor());
		for (Point2D[] q : quads) {
			if (isFilled()) {
				Composite composite = g.getComposite();
				g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f * getOpacity()));
				g.fill(mark(q));
				g.setComposite(composite);
			} else {
				g.setStroke(new BasicStroke(markWidth(q)));
				g.draw(mark(q));
			}
		}
	}

	/**
	 * The appearance stream draws the marks drawAppearance draws without one, on the PDF axis, so
	 * the saved markup looks the same when reopened.
	 */
	@Override
	protected void customizeAppearance(DrawContext pe) throws PDFException {
		if (getColor() == null) {
			return;
		}
		if (isFilled()) {
			pe.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f * getOpacity()), 0.4f * getOpacity());
			pe.setFillColor(getColor());
		} else {
			pe.setStrokeColor(getColor());
		}
		for (Point2D[] q : quads) {
			if (isFilled()) {
				pe.fill(flipShape(mark(q)));
			} else {
				pe.setLineWidth(markWidth(q));
				pe.stroke(flipShape(mark(q)));
			}
		}
	}

	/**
	 * The appearance stream is written anew.
	 */
	@Override
	public void rebuildAppearance() throws PDFException {
		super.rebuildAppearance();
		writeAppearance();
	}

	/**
	 * A highlight fills its quads; the other kinds draw a line.
	 */
	private boolean isFilled() {
		return !"Underline".equals(getSubtype()) && !"StrikeOut".equals(getSubtype()) && !"Squiggly".equals(getSubtype());
	}

	/**
	 * The width of the line of a quad: a twelfth of its height, at least 1.
	 */
	private float markWidth(Point2D[] q) {
		return (float) Math.max(1, q[0].distance(q[2]) / 12);
	}

	/**
	 * The mark of one quad relative to the bounds. Each quad's points run top left, top right,
	 * bottom left, bottom right, the order files use, so the edge from 2 to 3 is the bottom of the
	 * text: an underline runs along it, a strike-out through the middle, a squiggly zigzags along
	 * the bottom and a highlight is the quad itself.
	 */
	private Shape mark(Point2D[] q) {
		double x = bounds.getX();
		double y = bounds.getY();
		Point2D a = new Point2D.Double(q[0].getX() - x, q[0].getY() - y);
		Point2D b = new Point2D.Double(q[1].getX() - x, q[1].getY() - y);
		Point2D c = new Point2D.Double(q[2].getX() - x, q[2].getY() - y);
		Point2D d = new Point2D.Double(q[3].getX() - x, q[3].getY() - y);
		if ("Underline".equals(getSubtype())) {
			return new Line2D.Double(c, d);
		} else if ("StrikeOut".equals(getSubtype())) {
			return new Line2D.Double((a.getX() + c.getX()) / 2, (a.getY() + c.getY()) / 2, (b.getX() + d.getX()) / 2,
					(b.getY() + d.getY()) / 2);
		} else if ("Squiggly".equals(getSubtype())) {
			return squiggle(c, d, markWidth(q) * 2);
		}
		GeneralPath path = new GeneralPath();
		path.moveTo(a.getX(), a.getY());
		path.lineTo(b.getX(), b.getY());
		path.lineTo(d.getX(), d.getY());
		path.lineTo(c.getX(), c.getY());
		path.closePath();
		return path;
	}

	/**
	 * A zigzag of the given step along the line from p to q.
	 */
	private static GeneralPath squiggle(Point2D p, Point2D q, double step) {
		GeneralPath path = new GeneralPath();
		double length = p.distance(q);
		double dx = (q.getX() - p.getX()) / length;
		double dy = (q.getY() - p.getY()) / length;
		path.moveTo(p.getX(), p.getY());
		for (double t = step, up = 1; t <= length; t += step, up = -up) {
			path.lineTo(p.getX() + dx * t + dy * up * step / 2, p.getY() + dy * t - dx * up * step / 2);
		}
		return path;
	}

	@Override
	public String getSubtype() {
		return subtype != null ? subtype : "Highlight";
	}

	@Override
	protected void readProperties(PdfDictionary dict, ParseContext parseContext, Destinations destinations, double pageHeight)
			throws PDFException {
		PdfObject s = dict.get("Subtype");
		if (s instanceof PdfName) {
			subtype = ((PdfName) s).getName();
		}
		quads.clear();
		PdfObject qp = dict.get("QuadPoints");
		if (qp instanceof PdfArray) {
			PdfArray array = (PdfArray) qp;
			for (int i = 0; i + 7 < array.size(); i += 8) {
				Point2D[] q = new Point2D[4];
				for (int j = 0; j < 4; j++) {
					q[j] = new Point2D.Double(ColorUtil.toDouble(array.get(i + 2 * j)), pageHeight - ColorUtil.toDouble(array.get(i + 2 * j + 1)));
				}
				quads.add(q);
			}
		}
	}

	@Override
	protected XmlElement buildXfdf() throws PDFException {
		XmlElement e = new XmlElement(getSubtype().toLowerCase());
		PdfObject qp = dictionary.get("QuadPoints");
		if (qp instanceof PdfArray) {
			XfdfUtil.writeArray(e, "coords", (PdfArray) qp);
		}
		return e;
	}

	/**
	 * The element name gives the subtype: highlight, underline, strikeout or squiggly.
	 */
	public static void readXfdf(XmlElement e, PdfDictionary dictionary) {
		String name = e.getName();
		String subtype = "Highlight";
		if ("underline".equals(name)) {
			subtype = "Underline";
		} else if ("strikeout".equals(name)) {
			subtype = "StrikeOut";
		} else if ("squiggly".equals(name)) {
			subtype = "Squiggly";
		}
		dictionary.put("Subtype", new PdfName(subtype));
		if (e.getAttribute("coords") != null) {
			dictionary.put("QuadPoints", XfdfUtil.parseNumbers(e.getAttribute("coords")));
		}
	}
}
