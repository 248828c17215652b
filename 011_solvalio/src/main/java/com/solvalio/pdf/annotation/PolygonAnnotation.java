package com.solvalio.pdf.annotation;

import com.solvalio.document.Destinations;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.action.EditorContext;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.support.PdfMessages;
import com.solvalio.xml.XmlElement;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * A closed polygon (subtype Polygon) through its vertices, stroked in its colour and filled with
 * its interior colour. The vertices are kept in top-down page coordinates; the Vertices entry
 * holds them with y flipped against the page height.
 */
public class PolygonAnnotation extends ShapeAnnotation {
	protected Vector<Point2D> vertices = new Vector<Point2D>();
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
	 * The shape is moved and sized through its bounds; there is no editor of its own.
	 */
	@Override
	public JComponent createEditor(Point2D offset, EditorContext editorContext) {
		return null;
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
		for (int i = 0; i < vertices.size(); i++) {
			Point2D p = vertices.get(i);
			if (i == 0) {
				path.moveTo(p.getX() - bounds.getX(), p.getY() - bounds.getY());
			} else {
				path.lineTo(p.getX() - bounds.getX(), p.getY() - bounds.getY());
			}
		}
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
		if (getAppearanceForm() != null) {
			paintAppearance(g);
			return;
		}
		Shape path = createPath();
		if (isClosed() && getInteriorColor() != null) {
			g.setColor(getInteriorColor());
			g.fill(path);
		}
		if (getColor() != null && getStrokeWidth() > 0) {
			g.setColor(getColor());
			g.setStroke(getStroke());
			g.draw(path);
		}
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
			PdfArray array = (PdfArray) v;
			for (int i = 0; i + 1 < array.size(); i += 2) {
				vertices.add(new Point2D.Double(ColorUtil.toDouble(array.get(i)), pageHeight - ColorUtil.toDouble(array.get(i + 1))));
			}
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
		PdfArray array = new PdfArray();
		for (Point2D p : vertices) {
			array.add(new PdfNumber(p.getX()));
			array.add(new PdfNumber(newHeight - p.getY()));
		}
		dictionary.put("Vertices", array);
	}

	@Override
	public void translate(double dx, double dy) {
		super.translate(dx, dy);
		for (Point2D p : vertices) {
			p.setLocation(p.getX() + dx, p.getY() + dy);
		}
	}

	@Override
	protected XmlElement buildXfdf() throws PDFException {
		XmlElement e = new XmlElement(getSubtype().toLowerCase());
		XfdfUtil.setColorAttribute(e, "interior-color", getInteriorColor());
		XmlElement points = new XmlElement("vertices");
		PdfObject v = dictionary.get("Vertices");
		if (v instanceof PdfArray) {
			StringBuilder text = new StringBuilder();
			PdfArray array = (PdfArray) v;
			for (int i = 0; i + 1 < array.size(); i += 2) {
				if (i > 0) {
					text.append(';');
				}
				text.append(XfdfUtil.NUMBER_FORMAT.format(ColorUtil.toDouble(array.get(i)))).append(',')
						.append(XfdfUtil.NUMBER_FORMAT.format(ColorUtil.toDouble(array.get(i + 1))));
			}
			points.setText(text.toString());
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
			PdfArray array = new PdfArray();
			StringTokenizer st = new StringTokenizer(points.getText(), ",; \t\r\n");
			while (st.hasMoreTokens()) {
				array.add(new PdfNumber(ColorUtil.toDouble(st.nextToken())));
			}
			dictionary.put("Vertices", array);
		}
	}
}
