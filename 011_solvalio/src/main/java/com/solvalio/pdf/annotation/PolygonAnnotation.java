package com.solvalio.pdf.annotation;

import com.solvalio.pdf.annotations.model.PolyAnnotation;

import com.solvalio.destinations.GraphicsState;
import com.solvalio.document.Destinations;
import com.solvalio.fonts.type3.Font2;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.InkPath;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.objects.ContentStream;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.support.PdfMessages;
import com.solvalio.pdf.util.DrawContext;
import com.solvalio.render.font.FontLibrary;
import com.solvalio.xml.XmlElement;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Vector;

/**
 * A closed polygon (subtype Polygon) through its vertices, stroked in its colour and filled with
 * its interior colour. The vertices are kept in top-down page coordinates; the Vertices entry
 * holds them with y flipped against the page height.
 */
public class PolygonAnnotation extends ShapeAnnotation implements PolyAnnotation {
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
	protected Shape getAppearanceOutline() {
		return createPath();
	}

	/**
	 * Only a closed shape is filled.
	 */
	@Override
	protected boolean isAppearanceFilled() {
		return isClosed();
	}

	/**
	 * Adds a vertex (top-down page coordinates) and fits the bounds to the vertices.
	 */
	public void addVertex(Point2D p) {
		vertices.add(p);
		updateBounds();
	}

	/**
	 * Fits the bounds to the vertices, the stroke width around them, and writes the vertices.
	 */
	@Override
	public void updateBounds() {
		if (vertices.isEmpty()) {
			return;
		}
		Rectangle2D all = new Rectangle2D.Double(vertices.get(0).getX(), vertices.get(0).getY(), 0, 0);
		for (Point2D p : vertices) {
			all.add(p);
		}
		double w = Math.max(getStrokeWidth(), 1);
		setBounds(all.getX() - w, all.getY() - w, all.getWidth() + 2 * w, all.getHeight() + 2 * w);
		setPageHeight(pageHeight);
		updateHitShape();
		if (isDimension()) {
			updateDimensionText();
		}
	}

	/**
	 * A dimension's measurement as its text, in the units of its Measure dictionary: the length
	 * along a polyline's vertices, the area inside a polygon's; without a Measure nothing changes.
	 */
	private void updateDimensionText() {
		Vector table = getMeasureTable();
		if (table == null || table.isEmpty() || vertices.size() < 2) {
			return;
		}
		double sx = getScaleX();
		double sy = getScaleY();
		int n = vertices.size();
		if (!isClosed()) {
			double length = 0;
			for (int i = 1; i < n; i++) {
				length += Point2D.distance(vertices.get(i - 1).getX() * sx, vertices.get(i - 1).getY() * sy, vertices.get(i).getX() * sx,
						vertices.get(i).getY() * sy);
			}
			measuredLength = length;
			setContents(formatMeasurement(length, table));
			return;
		}
		double area = 0;
		for (int i = 0; i < n; i++) {
			Point2D a = vertices.get(i);
			Point2D b = vertices.get((i + 1) % n);
			area += a.getX() * sx * b.getY() * sy - b.getX() * sx * a.getY() * sy;
		}
		area = Math.abs(area) / 2;
		// the area formats (A) give the unit of areas and the factor from square units to it
		Vector areaTable = new Vector();
		PdfArray formats = getNumberFormats("A");
		try {
			for (int i = 0; formats != null && i < formats.size(); i++) {
				areaTable.add(formats.get(i));
			}
			if (!areaTable.isEmpty() && ((PdfDictionary) areaTable.get(0)).get("C") != null) {
				area *= ColorUtil.toDouble(((PdfDictionary) areaTable.get(0)).get("C"));
			}
		} catch (PDFException e) {
			areaTable.clear();
		}
		setContents(formatMeasurement(area, areaTable.isEmpty() ? table : areaTable));
	}

	/**
	 * A dimension's measurement, its text, is written into the appearance in the middle of its
	 * bounds, in black 10 pt Helvetica as a line's caption is.
	 */
	@Override
	protected void customizeAppearance(DrawContext pe) throws PDFException {
		super.customizeAppearance(pe);
		if (!isDimension() || getContents() == null) {
			return;
		}
		Font2 font = FontLibrary.findFont("Helvetica", 10f);
		double width = font.getTextWidth(getContents().toCharArray(), new GraphicsState());
		ContentStream contentWriter = pe.getContentStream();
		contentWriter.appendOperator("q");
		contentWriter.writeColor("g", new float[] { 0.0f });
		ContentStream.TextBlock te = contentWriter.new TextBlock();
		te.fontResource = pe.addFontResource(font.getFontObject());
		te.fontSize = font.getSize();
		te.text = font.encode(getContents(), false);
		te.transform = AffineTransform.getTranslateInstance((bounds.getWidth() - width) / 2, bounds.getHeight() / 2 - te.fontSize / 3);
		List<ContentStream.TextBlock> l = new Vector<ContentStream.TextBlock>(1);
		l.add(te);
		contentWriter.writeTextBlocks(l);
		contentWriter.appendOperator("Q");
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
