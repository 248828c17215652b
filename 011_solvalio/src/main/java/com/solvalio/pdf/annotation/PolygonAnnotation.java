package com.solvalio.pdf.annotation;

import com.solvalio.document.Destinations;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.InkPath;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.support.PdfMessages;
import com.solvalio.xml.XmlElement;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.Vector;

/**
 * A closed polygon (subtype Polygon) through its vertices, stroked in its colour and filled with
 * its interior colour. The vertices are kept in top-down page coordinates; the Vertices entry
 * holds them with y flipped against the page height.
 */
public class PolygonAnnotation extends ShapeAnnotation {
	protected Vector<Point2D> vertices = new Vector<Point2D>();

	/**
	 * The vertices as a live point list: moving a point moves the vertex (updateBounds then fits
	 * the bounds again).
	 */
	public InkPath getVertices() {
		return new InkPath(vertices);
	}
	private String intent;

	public PolygonAnnotation(double pageHeight, String intent, ResourceContext resourceContext) {
		super(pageHeight, resourceContext);
		this.intent = intent;
		if (intent != null) {
			dictionary.put("IT", new PdfName(intent));
		}
	}

	@Override
	public String getTypeName() {
		return PdfMessages.bundle.getString("Polygon");
	}

	/**
	 * The IT entry, such as PolygonCloud, or null.
	 */
	public String getIntent() {
		return intent;
	}

	/**
	 * Whether the IT entry makes this a dimension (PolygonDimension, PolyLineDimension).
	 */
	public boolean isDimension() {
		return intent != null && intent.endsWith("Dimension");
	}

	/**
	 * Whether the last vertex joins the first.
	 */
	protected boolean isClosed() {
		return true;
	}

	/**
	 * The path through the vertices, relative to the bounds origin.
	 */
	protected GeneralPath createPath() {
		GeneralPath path = new GeneralPath();
		appendPoints(path, vertices);
		if (isClosed() && vertices.size() > 2) {
			path.closePath();
		}
		return path;
	}

	/**
	 * Drawn from the appearance stream when there is one.
	 */
	@Override
	public void drawAppearance(Graphics2D g) {
		drawOutline(g, createPath(), isClosed());
	}

	@Override
	public void updateHitShape() {
		hitShape = getStroke().createStrokedShape(createPath());
	}

	@Override
	public String getSubtype() {
		return "Polygon";
	}

	@Override
	protected void readProperties(PdfDictionary dict, ParseContext parseContext, Destinations destinations, double pageHeight)
			throws PDFException {
		vertices.clear();
		PdfObject v = dict.get("Vertices");
		if (v instanceof PdfArray) {
			vertices.addAll(readPoints((PdfArray) v, pageHeight));
		}
		super.readProperties(dict, parseContext, destinations, pageHeight);
	}

	/**
	 * Writes the vertices into the Vertices entry against the page height.
	 */
	@Override
	public void setPageHeight(double newHeight) {
		super.setPageHeight(newHeight);
		if (dictionary == null || vertices.isEmpty()) {
			return;
		}
		dictionary.put("Vertices", toPointArray(vertices, newHeight));
	}

	@Override
	public void translate(double dx, double dy) {
		super.translate(dx, dy);
		translatePoints(vertices, dx, dy);
	}

	@Override
	protected XmlElement buildXfdf() throws PDFException {
		XmlElement e = new XmlElement(getSubtype().toLowerCase());
		XfdfUtil.setColorAttribute(e, "interior-color", getInteriorColor());
		XmlElement points = new XmlElement("vertices");
		PdfObject v = dictionary.get("Vertices");
		if (v instanceof PdfArray) {
			points.setText(toXfdfPoints((PdfArray) v));
		}
		e.addChild(points);
		return e;
	}

	public static void readXfdf(XmlElement e, PdfDictionary dictionary) {
		dictionary.put("Subtype", new PdfName("Polygon"));
		readVertices(e, dictionary);
	}

	/**
	 * The interior colour and the vertices ("x,y;x,y;...") of an XFDF polygon or polyline.
	 */
	static void readVertices(XmlElement e, PdfDictionary dictionary) {
		if (e.getAttribute("interior-color") != null) {
			dictionary.put("IC", XfdfUtil.parseColor(e.getAttribute("interior-color")));
		}
		XmlElement points = e.getChild("vertices");
		if (points != null && points.getText() != null) {
			dictionary.put("Vertices", parseXfdfPoints(points.getText()));
		}
	}
}
