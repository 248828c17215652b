package com.solvalio.pdf.annotation;

import com.solvalio.document.Destinations;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.InkPath;
import com.solvalio.pdf.annotations.InkPaths;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.xml.XmlElement;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Vector;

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
	 * Ink drawn by the marker tool (rather than the pencil) when marker is set.
	 */
	protected boolean marker;

	public boolean isMarker() {
		return marker;
	}

	/**
	 * The strokes as live point lists: moving a point moves the stroke (updateBounds then fits the
	 * bounds again).
	 */
	public InkPaths getPaths() {
		Vector<InkPath> paths = new Vector<InkPath>();
		for (Vector<Point2D> points : strokes) {
			paths.add(new InkPath(points));
		}
		return new InkPaths(paths);
	}

	public InkAnnotation(double pageHeight, ResourceContext resourceContext, boolean marker) {
		this(pageHeight, resourceContext);
		this.marker = marker;
	}

	/**
	 * The strokes, relative to the bounds origin.
	 */
	private GeneralPath createPath() {
		GeneralPath path = new GeneralPath();
		for (Vector<Point2D> points : strokes) {
			appendPoints(path, points);
		}
		return path;
	}

	/**
	 * Drawn from the appearance stream when there is one.
	 */
	@Override
	public void drawAppearance(Graphics2D g) {
		drawOutline(g, createPath(), false);
	}

	@Override
	public void updateHitShape() {
		hitShape = getStroke().createStrokedShape(createPath());
	}

	@Override
	protected Shape getAppearanceOutline() {
		return createPath();
	}

	@Override
	protected boolean isAppearanceFilled() {
		return false;
	}

	/**
	 * Adds a stroke through the points (top-down page coordinates) and fits the bounds to the
	 * strokes, the stroke width around them.
	 */
	public void addStroke(List<Point2D> points) {
		strokes.add(new Vector<Point2D>(points));
		Rectangle2D all = null;
		for (Vector<Point2D> s : strokes) {
			for (Point2D p : s) {
				if (all == null) {
					all = new Rectangle2D.Double(p.getX(), p.getY(), 0, 0);
				} else {
					all.add(p);
				}
			}
		}
		double w = Math.max(getStrokeWidth(), 1);
		setBounds(all.getX() - w, all.getY() - w, all.getWidth() + 2 * w, all.getHeight() + 2 * w);
		if (dictionary != null) {
			setPageHeight(pageHeight);
		}
		updateHitShape();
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
					strokes.add(readPoints((PdfArray) stroke, pageHeight));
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
			list.add(toPointArray(points, newHeight));
		}
		dictionary.put("InkList", list);
	}

	@Override
	public void translate(double dx, double dy) {
		super.translate(dx, dy);
		for (Vector<Point2D> points : strokes) {
			translatePoints(points, dx, dy);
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
					XmlElement gesture = new XmlElement("gesture");
					gesture.setText(toXfdfPoints((PdfArray) stroke));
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
				list.add(parseXfdfPoints(gesture.getText() != null ? gesture.getText() : ""));
			}
			dictionary.put("InkList", list);
		}
	}
}
