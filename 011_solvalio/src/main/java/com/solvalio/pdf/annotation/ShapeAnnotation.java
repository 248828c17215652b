package com.solvalio.pdf.annotation;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.util.DrawContext;
import com.solvalio.xml.XmlElement;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A markup annotation drawn as a stroked outline (lines, polygons, squares...): it keeps its
 * stroke, the styles of the ends of an open path (LE), the shape it is hit by, and the scale of a
 * Measure dictionary to give lengths in real units.
 */
public abstract class ShapeAnnotation extends MarkupAnnotation {

	/**
	 * The PDF names of the line end styles, by style index: 0 is None, 4 OpenArrow.
	 */
	protected static final String[] lineEndNames = { "None", "Square", "Circle", "Diamond", "OpenArrow", "ClosedArrow", "Butt",
			"ROpenArrow", "RClosedArrow", "Slash" };

	protected BasicStroke stroke = new BasicStroke(1);
	protected int headStyle;
	protected int tailStyle;
	protected Shape headShape;
	protected Shape tailShape;
	/**
	 * The shape a point must fall in to hit the annotation, relative to the bounds origin; null
	 * until built.
	 */
	protected Shape hitShape;
	/**
	 * The last length measured, in the units of the measure table.
	 */
	protected double measuredLength;

	public ShapeAnnotation(double pageHeight, ResourceContext resourceContext) {
		super(pageHeight, resourceContext);
	}

	@Override
	public BasicStroke getStroke() {
		return stroke;
	}

	/**
	 * Keeps the stroke; its width becomes the border width and BS is rewritten.
	 */
	@Override
	public void setStroke(BasicStroke stroke) {
		if (stroke == null) {
			return;
		}
		this.stroke = stroke;
		borderWidth = stroke.getLineWidth();
		if (dictionary != null) {
			dictionary.put("BS", BorderStyles.toDictionary(stroke));
		}
		invalidate();
	}

	@Override
	protected void applyStroke(BasicStroke stroke) {
		if (stroke != null) {
			this.stroke = stroke;
		}
	}

	public double getStrokeWidth() {
		return stroke.getLineWidth();
	}

	/**
	 * A new width keeps the caps, joins and dashes of the stroke.
	 */
	public void setStrokeWidth(double width) {
		setStroke(new BasicStroke((float) width, stroke.getEndCap(), stroke.getLineJoin(), stroke.getMiterLimit(),
				stroke.getDashArray(), stroke.getDashPhase()));
	}

	public int getHeadStyle() {
		return headStyle;
	}

	public void setHeadStyle(int headStyle) {
		this.headStyle = headStyle;
		invalidate();
	}

	public int getTailStyle() {
		return tailStyle;
	}

	public void setTailStyle(int tailStyle) {
		this.tailStyle = tailStyle;
		invalidate();
	}

	/**
	 * An unknown name sets style 0, None.
	 */
	public void setHeadStyleByName(String name) {
		setHeadStyle(lineEndIndex(name));
	}

	public void setTailStyleByName(String name) {
		setTailStyle(lineEndIndex(name));
	}

	private static int lineEndIndex(String name) {
		for (int i = 0; i < lineEndNames.length; i++) {
			if (lineEndNames[i].equalsIgnoreCase(name)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * The head and tail style of an LE array of two names; a missing or unknown name is 0.
	 */
	protected int[] parseLineEnds(PdfArray ends) throws PDFException {
		int[] styles = new int[2];
		for (int i = 0; i < 2 && i < ends.size(); i++) {
			PdfObject name = ends.get(i);
			if (name instanceof PdfName) {
				styles[i] = lineEndIndex(((PdfName) name).getName());
			}
		}
		return styles;
	}

	/**
	 * The shapes of the two ends of the path from (startX, startY) to (endX, endY): the head at
	 * the start and the tail at the end, each turned to point away from the path, sized from the
	 * stroke width (four times the width, at least 4). An end of style 0 is null.
	 */
	protected Shape[] createLineEnds(int headStyle, int tailStyle, double startX, double endX, double startY, double endY) {
		double size = Math.max(1, getStrokeWidth()) * 4;
		Shape head = createLineEnd(headStyle, startX, startY, Math.atan2(startY - endY, startX - endX), size);
		Shape tail = createLineEnd(tailStyle, endX, endY, Math.atan2(endY - startY, endX - startX), size);
		return new Shape[] { head, tail };
	}

	/**
	 * One end at (x, y), pointing along angle, laid out with its point at the origin and the path
	 * along the negative x axis.
	 */
	private static Shape createLineEnd(int style, double x, double y, double angle, double size) {
		double h = size / 2;
		GeneralPath path = new GeneralPath();
		switch (style) {
		case 1: // Square
			path.append(new Rectangle2D.Double(-h, -h, size, size), false);
			break;
		case 2: // Circle
			path.append(new Ellipse2D.Double(-h, -h, size, size), false);
			break;
		case 3: // Diamond
			path.moveTo(h, 0);
			path.lineTo(0, h);
			path.lineTo(-h, 0);
			path.lineTo(0, -h);
			path.closePath();
			break;
		case 4: // OpenArrow
		case 5: // ClosedArrow
			path.moveTo(-size, h);
			path.lineTo(0, 0);
			path.lineTo(-size, -h);
			if (style == 5) {
				path.closePath();
			}
			break;
		case 6: // Butt
			path.moveTo(0, -h);
			path.lineTo(0, h);
			break;
		case 7: // ROpenArrow
		case 8: // RClosedArrow
			path.moveTo(0, h);
			path.lineTo(-size, 0);
			path.lineTo(0, -h);
			if (style == 8) {
				path.closePath();
			}
			break;
		case 9: // Slash
			path.moveTo(-h / 2, -h);
			path.lineTo(h / 2, h);
			break;
		default:
			return null;
		}
		AffineTransform at = AffineTransform.getTranslateInstance(x, y);
		at.rotate(angle);
		return at.createTransformedShape(path);
	}

	/**
	 * -1, 0 or 1 as the value is negative, zero or positive.
	 */
	protected static int signum(double value) {
		return (int) Math.signum(value);
	}

	/**
	 * The rectangle half a stroke inside the bounds, so a stroke along it stays within them.
	 */
	protected Rectangle2D getInnerFrame() {
		double w = getStrokeWidth() / 2;
		return new Rectangle2D.Double(w, w, Math.max(0, getBounds().getWidth() - 2 * w), Math.max(0, getBounds().getHeight() - 2 * w));
	}

	/**
	 * Draws the appearance stream when there is one; else fills the outline with the interior
	 * colour when it is to be filled, and strokes it in the colour.
	 */
	protected void drawOutline(Graphics2D g, Shape outline, boolean fill) {
		// a placed shape whose cache was dropped draws the appearance built anew, as it is saved
		try {
			if (getAppearance() == null && getDictionary().get("AP") != null) {
				createAppearance();
			}
		} catch (PDFException e) {
			// drawn from its outline
		}
		if (getAppearanceForm() != null) {
			paintAppearance(g);
			return;
		}
		Composite composite = g.getComposite();
		if (getOpacity() < 1.0f) {
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getOpacity()));
		}
		if (fill && getInteriorColor() != null) {
			g.setColor(getInteriorColor());
			g.fill(outline);
		}
		if (getColor() != null && getStrokeWidth() > 0) {
			g.setColor(getColor());
			g.setStroke(getStroke());
			g.draw(outline);
		}
		g.setComposite(composite);
	}

	/**
	 * The XFDF element of a closed shape, with its interior colour.
	 */
	protected XmlElement buildClosedXfdf(String name) {
		XmlElement e = new XmlElement(name);
		XfdfUtil.setColorAttribute(e, "interior-color", getInteriorColor());
		return e;
	}

	/**
	 * Fills the subtype and interior colour of a closed shape read from XFDF.
	 */
	protected static void readClosedXfdf(XmlElement e, PdfDictionary dictionary, String subtype) {
		dictionary.put("Subtype", new PdfName(subtype));
		if (e.getAttribute("interior-color") != null) {
			dictionary.put("IC", XfdfUtil.parseColor(e.getAttribute("interior-color")));
		}
	}

	/**
	 * Adds the points to the path as one run of lines, relative to the bounds origin.
	 */
	protected void appendPoints(GeneralPath path, List<Point2D> points) {
		for (int i = 0; i < points.size(); i++) {
			Point2D p = points.get(i);
			if (i == 0) {
				path.moveTo(p.getX() - bounds.getX(), p.getY() - bounds.getY());
			} else {
				path.lineTo(p.getX() - bounds.getX(), p.getY() - bounds.getY());
			}
		}
	}

	/**
	 * The points of an array of x y pairs, with y flipped against the page height.
	 */
	protected static Vector<Point2D> readPoints(PdfArray array, double pageHeight) throws PDFException {
		Vector<Point2D> points = new Vector<Point2D>();
		for (int i = 0; i + 1 < array.size(); i += 2) {
			points.add(new Point2D.Double(ColorUtil.toDouble(array.get(i)), pageHeight - ColorUtil.toDouble(array.get(i + 1))));
		}
		return points;
	}

	/**
	 * The points as an array of x y pairs, with y flipped against the page height.
	 */
	protected static PdfArray toPointArray(List<Point2D> points, double pageHeight) {
		PdfArray array = new PdfArray();
		for (Point2D p : points) {
			array.add(new PdfNumber(p.getX()));
			array.add(new PdfNumber(pageHeight - p.getY()));
		}
		return array;
	}

	protected static void translatePoints(List<Point2D> points, double dx, double dy) {
		for (Point2D p : points) {
			p.setLocation(p.getX() + dx, p.getY() + dy);
		}
	}

	/**
	 * The x y pairs of an array as XFDF text, "x,y;x,y;...".
	 */
	protected static String toXfdfPoints(PdfArray array) throws PDFException {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i + 1 < array.size(); i += 2) {
			if (i > 0) {
				text.append(';');
			}
			text.append(XfdfUtil.NUMBER_FORMAT.format(ColorUtil.toDouble(array.get(i)))).append(',')
					.append(XfdfUtil.NUMBER_FORMAT.format(ColorUtil.toDouble(array.get(i + 1))));
		}
		return text.toString();
	}

	/**
	 * The numbers of XFDF coordinate text, parted by commas, semicolons or white space.
	 */
	protected static PdfArray parseXfdfPoints(String text) {
		PdfArray array = new PdfArray();
		StringTokenizer st = new StringTokenizer(text, ",; \t\r\n");
		while (st.hasMoreTokens()) {
			array.add(new PdfNumber(ColorUtil.toDouble(st.nextToken())));
		}
		return array;
	}

	/**
	 * The outline the appearance stream draws, relative to the bounds origin (top down), as
	 * drawAppearance draws it; null when the subclass writes its stream itself.
	 */
	protected Shape getAppearanceOutline() {
		return null;
	}

	/**
	 * True when the outline of the appearance stream is filled with the interior colour.
	 */
	protected boolean isAppearanceFilled() {
		return true;
	}

	/**
	 * Writes the outline into the appearance stream as drawOutline draws it: filled with the
	 * interior colour when it is to be filled, stroked in the colour with the stroke.
	 */
	@Override
	protected void customizeAppearance(DrawContext pe) throws PDFException {
		Shape outline = getAppearanceOutline();
		if (outline == null) {
			return;
		}
		if (getOpacity() < 1.0f) {
			pe.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getOpacity()), getOpacity());
		}
		boolean fill = isAppearanceFilled() && getInteriorColor() != null;
		boolean draw = getColor() != null && getStrokeWidth() > 0;
		Shape flipped = flipShape(outline);
		if (fill) {
			pe.setFillColor(getInteriorColor());
		}
		if (draw) {
			pe.setStrokeColor(getColor());
			pe.setStroke(getStroke());
		}
		if (fill && draw) {
			pe.fillAndStroke(flipped);
		} else if (fill) {
			pe.fill(flipped);
		} else if (draw) {
			pe.stroke(flipped);
		}
	}

	/**
	 * The appearance stream is written anew from the properties, so the saved file shows the
	 * shape as it is drawn here; a stream is stored as an object of its own.
	 */
	@Override
	public void rebuildAppearance() throws PDFException {
		super.rebuildAppearance();
		createAppearance();
		PdfObject ap = getDictionary().get("AP");
		if (ap instanceof PdfDictionary && ((PdfDictionary) ap).getRaw("N") instanceof PdfStream) {
			((PdfDictionary) ap).put("N", PdfReference.createReference(getDictionary(), ((PdfDictionary) ap).getRaw("N")));
		}
	}

	/**
	 * A change of style rebuilds the hit shape.
	 */
	@Override
	public void updateShape() {
		updateHitShape();
	}

	/**
	 * Fits the bounds to the shape; by default they are kept and only the hit shape is rebuilt.
	 */
	public void updateBounds() {
		updateHitShape();
	}

	/**
	 * By default the bounds are hit.
	 */
	public void updateHitShape() {
		hitShape = getBoundsShape();
	}

	@Override
	public Shape getHitShape() {
		return hitShape != null ? hitShape : super.getHitShape();
	}

	/**
	 * The name the type is shown under.
	 */
	public String getTypeLabel() {
		return getTypeName();
	}

	/**
	 * The number formats of the X axis of the Measure dictionary (each with its unit U and
	 * conversion factor C), or null when there is none.
	 */
	public Vector getMeasureTable() {
		PdfArray formats = getNumberFormats("X");
		if (formats == null) {
			return null;
		}
		Vector table = new Vector();
		try {
			for (int i = 0; i < formats.size(); i++) {
				if (formats.get(i) instanceof PdfDictionary) {
					table.add(formats.get(i));
				}
			}
		} catch (PDFException e) {
			return null;
		}
		return table;
	}

	/**
	 * The factor from page units to the first unit of the X axis; 1 without a Measure.
	 */
	public double getScaleX() {
		return getScale("X");
	}

	/**
	 * The factor of the Y axis, which is the X axis when the Measure gives none.
	 */
	public double getScaleY() {
		return getNumberFormats("Y") != null ? getScale("Y") : getScale("X");
	}

	private double getScale(String axis) {
		PdfArray formats = getNumberFormats(axis);
		try {
			if (formats != null && formats.size() > 0 && formats.get(0) instanceof PdfDictionary) {
				PdfObject c = ((PdfDictionary) formats.get(0)).get("C");
				if (c != null) {
					return ColorUtil.toDouble(c);
				}
			}
		} catch (PDFException e) {
			// no usable number format: page units
		}
		return 1;
	}

	protected PdfArray getNumberFormats(String axis) {
		if (dictionary == null) {
			return null;
		}
		try {
			PdfObject measure = dictionary.get("Measure");
			if (measure instanceof PdfDictionary) {
				PdfObject formats = ((PdfDictionary) measure).get(axis);
				if (formats instanceof PdfArray) {
					return (PdfArray) formats;
				}
			}
		} catch (PDFException e) {
			// an unreadable Measure counts as none
		}
		return null;
	}

	/**
	 * The text of a length already scaled to the first unit of the table: each unit but the last
	 * takes the whole part, the rest is converted to the next unit by its factor, and the last one
	 * is written with two decimals, each followed by its unit. With [ft, in (C 12)], 1.5 gives
	 * "1 ft 6 in".
	 */
	protected String formatMeasurement(double value, Vector table) {
		StringBuilder text = new StringBuilder();
		DecimalFormat format = new DecimalFormat("0.##");
		try {
			for (int i = 0; i < table.size(); i++) {
				PdfDictionary numberFormat = (PdfDictionary) table.get(i);
				if (i > 0) {
					PdfObject c = numberFormat.get("C");
					value = value * (c != null ? ColorUtil.toDouble(c) : 1);
					text.append(' ');
				}
				String unit = numberFormat.get("U") != null ? numberFormat.get("U").asString() : "";
				if (i < table.size() - 1) {
					double whole = Math.floor(value);
					double factor = 100;
					for (int j = i + 1; j < table.size(); j++) {
						PdfObject cj = ((PdfDictionary) table.get(j)).get("C");
						factor *= cj != null ? ColorUtil.toDouble(cj) : 1;
					}
					if (factor > 0 && Math.round((value - whole) * factor) >= factor) {
						whole++;
					}
					text.append((long) whole);
					value = Math.max(0, value - whole);
				} else {
					text.append(format.format(value));
				}
				if (unit.length() > 0) {
					text.append(' ').append(unit);
				}
			}
		} catch (PDFException e) {
			return format.format(value);
		}
		return text.toString();
	}
}
