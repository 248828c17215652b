/*
 * Draws and stores an open path through the vertices that PolygonAnnotation keeps. It adds
 * line-end shapes at the first and the last vertex. createPath rebuilds those shapes each time it
 * makes the path, and drawAppearance then paints them over the base drawing. The head and tail
 * styles come from the LE entry before the polygon entries are read. They also go out to XFDF, and
 * come back in, as head and tail names.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.document.Destinations;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.support.PdfMessages;
import com.solvalio.xml.XmlElement;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * An open path (subtype PolyLine) through its vertices, with line end styles (LE) at its first
 * and last vertex.
 */
public class PolyLineAnnotation extends PolygonAnnotation {

	public PolyLineAnnotation(double pageHeight, String intent, ResourceContext resourceContext) {
		super(pageHeight, intent, resourceContext);
	}

	@Override
	public String getTypeName() {
		return PdfMessages.bundle.getString("Polyline");
	}

	@Override
	protected boolean isClosed() {
		return false;
	}

	/**
	 * The path with its line ends, which lie along the first and the last segment.
	 */
	@Override
	protected GeneralPath createPath() {
		GeneralPath path = super.createPath();
		// The shapes are cleared first, so ends from an earlier call do not linger when there are
		// fewer than two vertices or both styles are 0.
		headShape = null;
		tailShape = null;
		int n = vertices.size();
		if (n >= 2 && (headStyle != 0 || tailStyle != 0)) {
			Point2D p0 = vertices.get(0);
			Point2D p1 = vertices.get(1);
			Point2D q0 = vertices.get(n - 2);
			Point2D q1 = vertices.get(n - 1);
			// The ends are built relative to the bounds origin, as the path is. A vertex at (110,
			// 205) with the bounds at (100, 200) gives (10, 5).
			double x = bounds.getX();
			double y = bounds.getY();
			// Each call passes 0 for the end it does not need and keeps only that end's shape:
			// index 0 along the first segment, index 1 along the last.
			headShape = createLineEnds(headStyle, 0, p0.getX() - x, p1.getX() - x, p0.getY() - y, p1.getY() - y)[0];
			tailShape = createLineEnds(0, tailStyle, q0.getX() - x, q1.getX() - x, q0.getY() - y, q1.getY() - y)[1];
		}
		return path;
	}

	@Override
	public void drawAppearance(Graphics2D g) {
		super.drawAppearance(g);
		// The ends are painted only in the drawing made without an appearance form, and only when
		// there is a stroke colour.
		if (getAppearanceForm() != null || getColor() == null) {
			return;
		}
		// Open arrows (style 4) are only stroked; the other ends are filled when there is an
		// interior colour.
		Shape[] ends = { headShape, tailShape };
		int[] styles = { headStyle, tailStyle };
		for (int i = 0; i < 2; i++) {
			if (ends[i] == null) {
				continue;
			}
			if (getInteriorColor() != null && styles[i] != 4) {
				g.setColor(getInteriorColor());
				g.fill(ends[i]);
			}
			g.setColor(getColor());
			g.draw(ends[i]);
		}
	}

	@Override
	public String getSubtype() {
		return "PolyLine";
	}

	@Override
	protected void readProperties(PdfDictionary dict, ParseContext parseContext, Destinations destinations, double pageHeight)
			throws PDFException {
		// The LE entry is read before super.readProperties, so the styles are set when the shared
		// entries are read.
		PdfObject le = dict.get("LE");
		if (le instanceof PdfArray) {
			int[] ends = parseLineEnds((PdfArray) le);
			headStyle = ends[0];
			tailStyle = ends[1];
		}
		super.readProperties(dict, parseContext, destinations, pageHeight);
	}

	@Override
	protected XmlElement buildXfdf() throws PDFException {
		XmlElement e = super.buildXfdf();
		// The style numbers index lineEndNames, so XFDF carries the end style names.
		e.setAttribute("head", lineEndNames[headStyle]);
		e.setAttribute("tail", lineEndNames[tailStyle]);
		return e;
	}

	public static void readXfdf(XmlElement e, PdfDictionary dictionary) {
		dictionary.put("Subtype", new PdfName("PolyLine"));
		readVertices(e, dictionary);
		// LE is written only when one of the attributes is present; a missing side becomes None.
		if (e.getAttribute("head") != null || e.getAttribute("tail") != null) {
			PdfArray le = new PdfArray();
			le.add(new PdfName(e.getAttribute("head") != null ? e.getAttribute("head") : "None"));
			le.add(new PdfName(e.getAttribute("tail") != null ? e.getAttribute("tail") : "None"));
			dictionary.put("LE", le);
		}
	}
}
