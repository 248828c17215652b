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
import com.solvalio.xml.XmlElement;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Free-hand drawing (subtype Ink): one or more strokes, each a path through its points (InkList).
 * The points are kept in top-down page coordinates.
 */
public class InkAnnotation extends ShapeAnnotation {
	private Vector<Vector<Point2D>> strokes = new Vector<Vector<Point2D>>();

	public InkAnnotation(double pageHeight, ResourceContext resourceContext) {
		super(pageHeight, resourceContext);
	}

	/**
	 * The drawing is moved and sized through its bounds; there is no editor of its own.
	 */
	@Override
	public JComponent createEditor(Point2D offset, EditorContext editorContext) {
		return null;
	}

	/**
	 * The strokes, relative to the bounds origin.
	 */
	private GeneralPath createPath() {
		GeneralPath path = new GeneralPath();
		for (Vector<Point2D> points : strokes) {
			for (int i = 0; i < points.size(); i++) {
				Point2D p = points.get(i);
				if (i == 0) {
					path.moveTo(p.getX() - bounds.getX(), p.getY() - bounds.getY());
				} else {
					path.lineTo(p.getX() - bounds.getX(), p.getY() - bounds.getY());
				}
			}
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
		if (getColor() != null && getStrokeWidth() > 0) {
			g.setColor(getColor());
			g.setStroke(getStroke());
			g.draw(createPath());
		}
	}

	@Override
	public void updateHitShape() {
		hitShape = getStroke().createStrokedShape(createPath());
	}

	@Override
	public String getSubtype() {
		return "Ink";
	}

	@Override
	protected void readProperties(PdfDictionary dict, ParseContext parseContext, Destinations destinations, double pageHeight)
			throws PDFException {
		strokes.clear();
		PdfObject list = dict.get("InkList");
		if (list instanceof PdfArray) {
			for (int i = 0; i < ((PdfArray) list).size(); i++) {
				PdfObject stroke = ((PdfArray) list).get(i);
				if (stroke instanceof PdfArray) {
					PdfArray array = (PdfArray) stroke;
					Vector<Point2D> points = new Vector<Point2D>();
					for (int j = 0; j + 1 < array.size(); j += 2) {
						points.add(new Point2D.Double(ColorUtil.toDouble(array.get(j)), pageHeight - ColorUtil.toDouble(array.get(j + 1))));
					}
					strokes.add(points);
				}
			}
		}
		super.readProperties(dict, parseContext, destinations, pageHeight);
	}

	/**
	 * Writes the strokes into the InkList entry against the page height.
	 */
	@Override
	public void setPageHeight(double newHeight) {
		super.setPageHeight(newHeight);
		if (dictionary == null || strokes.isEmpty()) {
			return;
		}
		PdfArray list = new PdfArray();
		for (Vector<Point2D> points : strokes) {
			PdfArray array = new PdfArray();
			for (Point2D p : points) {
				array.add(new PdfNumber(p.getX()));
				array.add(new PdfNumber(newHeight - p.getY()));
			}
			list.add(array);
		}
		dictionary.put("InkList", list);
	}

	@Override
	public void translate(double dx, double dy) {
		super.translate(dx, dy);
		for (Vector<Point2D> points : strokes) {
			for (Point2D p : points) {
				p.setLocation(p.getX() + dx, p.getY() + dy);
			}
		}
	}

	/**
	 * Each stroke becomes a gesture "x,y;x,y;..." of the inklist element.
	 */
	@Override
	protected XmlElement buildXfdf() throws PDFException {
		XmlElement e = new XmlElement("ink");
		XmlElement inkList = new XmlElement("inklist");
		PdfObject list = dictionary.get("InkList");
		if (list instanceof PdfArray) {
			for (int i = 0; i < ((PdfArray) list).size(); i++) {
				PdfObject stroke = ((PdfArray) list).get(i);
				if (stroke instanceof PdfArray) {
					PdfArray array = (PdfArray) stroke;
					StringBuilder text = new StringBuilder();
					for (int j = 0; j + 1 < array.size(); j += 2) {
						if (j > 0) {
							text.append(';');
						}
						text.append(XfdfUtil.NUMBER_FORMAT.format(ColorUtil.toDouble(array.get(j)))).append(',')
								.append(XfdfUtil.NUMBER_FORMAT.format(ColorUtil.toDouble(array.get(j + 1))));
					}
					XmlElement gesture = new XmlElement("gesture");
					gesture.setText(text.toString());
					inkList.addChild(gesture);
				}
			}
		}
		e.addChild(inkList);
		return e;
	}

	public static void readXfdf(XmlElement e, PdfDictionary dictionary) {
		dictionary.put("Subtype", new PdfName("Ink"));
		XmlElement inkList = e.getChild("inklist");
		if (inkList != null) {
			PdfArray list = new PdfArray();
			for (XmlElement gesture : inkList.getChildren("gesture")) {
				PdfArray array = new PdfArray();
				StringTokenizer st = new StringTokenizer(gesture.getText() != null ? gesture.getText() : "", ",; \t\r\n");
				while (st.hasMoreTokens()) {
					array.add(new PdfNumber(ColorUtil.toDouble(st.nextToken())));
				}
				list.add(array);
			}
			dictionary.put("InkList", list);
		}
	}
}
