/*
 * Models a PDF redaction mark whose area is either a list of four-corner quads or, when that list
 * is empty, the plain annotation rectangle. readProperties loads the redact entries (AFC, IC,
 * QuadPoints, OC, OverlayText, Q, Repeat and a font and colour taken from the RO form) into
 * fields, and updateShape then turns the quads or the bounds into the outline and border shapes.
 * createAppearance draws the stroked outline into one content stream and the filled area plus
 * overlay text into another, and paint and paintAppearance draw these on screen. Setters mirror
 * most fields back into the dictionary, and buildXfdf and readXfdf move the same entries to and
 * from XFDF.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.document.Destinations;
import com.solvalio.model.document.AppearanceForm;
import com.solvalio.fonts.type3.Font2;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Redactable;
import com.solvalio.pdf.annotation.support.AppearanceCache;
import com.solvalio.pdf.content.ContentStreamParser;
import com.solvalio.render.font.FontLibrary;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.forms.appearance.FormFieldAppearance;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.ContentStream;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.destinations.GraphicsState;
import com.solvalio.pdf.paint.PaintAdapter;
import com.solvalio.pdf.paint.ops.RenderOp;
import com.solvalio.pdf.paint.ops.FormOp;
import com.solvalio.pdf.paint.ops.RestoreStateOp;
import com.solvalio.pdf.paint.ops.SaveStateOp;
import com.solvalio.pdf.paint.ops.TransformOp;
import com.solvalio.pdf.util.DrawContext;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.support.PdfMessages;
import com.solvalio.pdf.util.RotatedBounds;
import com.solvalio.pdf.action.EditorContext;
import com.solvalio.xml.XmlElement;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Redact annotation marking an area given either by quad points or by a
 * rectangle, with an optional overlay text.
 */
public class RedactAnnotation extends MarkupAnnotation implements Redactable {
	/**
	 * Each array holds the four corners of one quad, with y already flipped to top-down (page
	 * height minus the PDF y). When the list is empty, updateShape, getQuadShapes, getQuadPath and
	 * duplicate all fall back to the rectangle bounds.
	 */
	private Vector<Point2D[]> quadPoints = new Vector<Point2D[]>();
	/**
	 * Written to the AFC entry by setFillColor; when it is non-null, drawOutline fills the outline
	 * as well as stroking it.
	 */
	protected Color fillColor;
	/**
	 * Built by updateShape and kept one unit larger than the outline on every side.
	 */
	private Shape borderShape;
	/**
	 * Only stored by setReady and returned by isReady; no other method in this class reads it.
	 */
	private boolean ready = false;
	/**
	 * Shared by every instance, and getStandardFonts hands out this same vector rather than a
	 * copy.
	 */
	private static final Vector<AnnotationSpec.Transfer> standardFonts = new Vector<AnnotationSpec.Transfer>();
	private static final Vector<AnnotationSpec.Transfer> allFonts;
	private String overlayText = null;
	private Font2 font;
	/**
	 * A size of 0 makes layoutText fit the font to each quad through fitFont instead of using a
	 * fixed size.
	 */
	private float fontSize = 12f;
	private Color textColor = Color.white;
	/**
	 * 0 means left, 1 centered and 2 right, as textOffset and the XFDF mapping read it.
	 */
	private int justification = 0;
	private boolean repeatText = false;
	/**
	 * Degrees; setRotation keeps it strictly between -360 and 360 by taking the remainder.
	 */
	private int rotation;
	/**
	 * When true, paint fills with the interior colour and draws no border, and paintAppearance
	 * draws the background stream instead of the normal form.
	 */
	private boolean useBackground;

	static {
		// The three standard choices must be added before allFonts copies them, so allFonts ends
		// up with these three followed by the two extra choices.
		standardFonts.add(FontChoices.PRIMARY);
		standardFonts.add(FontChoices.SECONDARY);
		standardFonts.add(FontChoices.TERTIARY);
		allFonts = new Vector<AnnotationSpec.Transfer>();
		allFonts.addAll(standardFonts);
		allFonts.add(FontChoices.EXTRA);
		allFonts.add(FontChoices.ADDITIONAL);
	}

	/**
	 * Each constructor stamps the current time as the creation date and writes it to CreationDate
	 * as a PDF date string before any quads or bounds are set.
	 */
	public RedactAnnotation(double pageHeight, ResourceContext docContext) {
		super(pageHeight, docContext);
		creationDate = new Date();
		dictionary.put("CreationDate", PdfConverter.toPdfDate(creationDate));
	}

	/**
	 * Uses a page height of 0 and then sets the given subtype.
	 */
	public RedactAnnotation(String subtype, ResourceContext docContext) {
		super(0, docContext);
		creationDate = new Date();
		dictionary.put("CreationDate", PdfConverter.toPdfDate(creationDate));
		setSubtype(subtype);
	}

	/**
	 * Delegates with a page height of 0, then derives the bounds from the quads through
	 * setQuadPoints.
	 */
	public RedactAnnotation(ResourceContext docContext, Collection<Point2D[]> quadPoints) {
		this(0, docContext);
		setQuadPoints(quadPoints);
	}

	public RedactAnnotation(String subtype, ResourceContext docContext, Collection<Point2D[]> quadPoints) {
		this(subtype, docContext);
		setQuadPoints(quadPoints);
	}

	/**
	 * Sets the bounds directly and leaves the quad list empty, so the annotation works in
	 * rectangle mode.
	 */
	public RedactAnnotation(ResourceContext docContext, Rectangle2D bounds) {
		super(0, docContext);
		creationDate = new Date();
		dictionary.put("CreationDate", PdfConverter.toPdfDate(creationDate));
		setBounds(bounds);
	}


	/**
	 * Construct a redact annotation with a points defining the area of interest
	 */
	public RedactAnnotation(double pageHeight, ResourceContext docContext, Collection<Point2D[]> quadPoints) {
		super(pageHeight, docContext);
		creationDate = new Date();
		dictionary.put("CreationDate", PdfConverter.toPdfDate(creationDate));
		setQuadPoints(quadPoints);
	}

	/**
	 * Construct a redact annotation with a rect defining the area of interest
	 */
	public RedactAnnotation(double pageHeight, ResourceContext docContext, Rectangle2D bounds) {
		super(pageHeight, docContext);
		creationDate = new Date();
		dictionary.put("CreationDate", PdfConverter.toPdfDate(creationDate));
		setBounds(bounds);
	}

	/**
	 * Replaces the list contents and refreshes the bounds. Only the array references are copied,
	 * so callers share the point arrays; the outline is not rebuilt until updateShape runs.
	 */
	private void setQuadPoints(Collection<Point2D[]> quadPoints) {
		this.quadPoints.clear();
		this.quadPoints.addAll(quadPoints);
		computeBounds();
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public boolean isReady() {
		return ready;
	}

	/**
	 * Takes the smallest box that holds every corner of every quad. For example, corners spanning
	 * x 10..50 and y 20..30 give bounds (10, 20, 40, 10). An empty list leaves the bounds
	 * unchanged.
	 */
	private void computeBounds() {
		if (!quadPoints.isEmpty()) {
			double xBase = Double.MAX_VALUE, yBase = Double.MAX_VALUE, xMax = -Double.MAX_VALUE, yMax = -Double.MAX_VALUE;
			for (Point2D[] quadPoint : quadPoints) {
				for (int i = 0; i < quadPoint.length; i++) {
					xBase = Math.min(xBase, quadPoint[i].getX());
					yBase = Math.min(yBase, quadPoint[i].getY());
					xMax = Math.max(xMax, quadPoint[i].getX());
					yMax = Math.max(yMax, quadPoint[i].getY());
				}
			}
			setBounds(xBase, yBase, xMax - xBase, yMax - yBase);
		}
	}

	@Override
	public String getTypeName() {
		return PdfMessages.bundle.getString("Redact");
	}

	@Override
	public JComponent createEditor(Point2D loc, EditorContext pageView) {
		return null;
	}

	@Override
	public String getSubtype() {
		return "Redact";
	}

	@Override
	protected XmlElement buildXfdf() throws PDFException {
		// Produces the redact element that readXfdf parses back into dictionary entries.
		XmlElement props = new XmlElement("redact");
		XfdfUtil.setColorAttribute(props, "interior-color", getInteriorColor());
		props.setAttribute("overlay-text", getOverlayText());
		if (isRepeat()) {
			props.setAttribute("overlay-text-repeat", "yes");
		}
		// 2 maps to right, 1 to centered, and anything else to left. readXfdf maps these
		// back, with unknown values becoming 0.
		int j = getJustification();
		if (j == 2)
			props.setAttribute("justification", "right");
		else if (j == 1)
			props.setAttribute("justification", "centered");
		else
			props.setAttribute("justification", "left");
		// The coords are taken from the dictionary's QuadPoints entry, which setPageHeight
		// rewrites from the quad list, and not from the list itself.
		if (dictionary.get("QuadPoints") != null) {
			XfdfUtil.writeArray(props, "coords", (PdfArray) dictionary.get("QuadPoints"));
		}

		if (getFillColor() != null) {
			XfdfUtil.setColorAttribute(props, "afc", getFillColor());
		}
		return props;
	}

	/**
	 * Writes straight into the given dictionary, not into fields; readProperties turns the entries
	 * into fields later.
	 */
	protected static void readXfdf(XmlElement props, PdfDictionary dict) throws PDFException {

		dict.put("Subtype", new PdfName("Redact"));

		if (props.getAttribute("interior-color") != null) {
			dict.put("IC", XfdfUtil.parseColor(props.getAttribute("interior-color")));
		}
		String strText = props.getAttribute("overlay-text");
		if (strText != null) {
			dict.put("OverlayText", new PdfString(strText));
		}
		String strTextRepeat = props.getAttribute("overlay-text-repeat");
		if (strTextRepeat != null) {
			// Repeat is set true only when the attribute compares equal to "yes" through
			// ColorUtil.isEqual; any other value stores false.
			dict.put("Repeat", new PdfBoolean(ColorUtil.isEqual((Object) "yes", (Object) strTextRepeat)));
		}
		String strJustification = props.getAttribute("justification");
		// Q is always written, so a missing or unrecognised justification attribute stores 0
		// (left).
		if (ColorUtil.isEqual((Object) strJustification, (Object) "right"))
			dict.put("Q", new PdfNumber(2));
		else if (ColorUtil.isEqual((Object) strJustification, (Object) "centered"))
			dict.put("Q", new PdfNumber(1));
		else
			dict.put("Q", new PdfNumber(0));

		String strCoordinates = props.getAttribute("coords");
		if (strCoordinates != null) {
			PdfArray coordsArray = XfdfUtil.parseNumbers(strCoordinates);
			dict.put("QuadPoints", coordsArray);
		}

		String strInteriorColor = props.getAttribute("afc");
		if (strInteriorColor != null) {
			dict.put("AFC", XfdfUtil.parseColor(strInteriorColor));
		}

		// The XFDF color attribute lands in OC, which loadOverlayColor reads into the stroke
		// colour.
		String strColor = props.getAttribute("color");
		if (strColor != null) {
			dict.put("OC", XfdfUtil.parseColor(strColor));
		}
	}

	@Override
	public void updateShape() {
		// Quads take priority over the rectangle; the shapes from either branch are relative to
		// the bounds origin.
		if (!quadPoints.isEmpty()) {
			updateQuadShape();
		} else {
			updateRectShape();
		}
	}

	private void updateRectShape() {
		// Example: with a border of 2 and bounds of 100 by 50, the outline is (1, 1, 98, 48) and
		// the border shape is (0, 0, 100, 50). The Math.max calls keep a side at least one border
		// width long, so a width of 1 with a border of 2 gives w = 2 rather than -1.
		double shapeBorder = getBorderWidth();
		double sb2 = shapeBorder / 2;
		double x = sb2;
		double y = sb2;
		double w = Math.max(shapeBorder, bounds.width - shapeBorder);
		double h = Math.max(shapeBorder, bounds.height - shapeBorder);
		// content bounds = annotation bounds - border width
		outline = new Rectangle2D.Double(x, y, w, h);
		// border bounds, inflated by 1
		borderShape = new Rectangle2D.Double(x - 1, y - 1, w + 2, h + 2);
	}

	private void updateQuadShape() {

		// Subtracting the bounds origin turns page coordinates into annotation-local ones,
		// matching updateRectShape.
		double x = bounds.x;
		double y = bounds.y;
		GeneralPath outPath = new GeneralPath();
		Area outBorder = new Area();
		for (Point2D[] quadPointSet : quadPoints) {
			// The corners are sorted around their centre first so that each path traces the quad's
			// edge instead of crossing itself.
			Point2D[] sorted = sortQuadPoints(quadPointSet);
			// build outShape
			outPath.append(quadToPath(sorted, x, y), false);
			// build outBorder
			Point2D[] inflatedPoints = expandQuad(sorted, 1);
			Area area = new Area(quadToPath(inflatedPoints, x, y));
			outBorder.add(area);
		}
		this.outline = outPath;
		this.borderShape = outBorder;

	}

	/**
	 * Return a Point2D[] that describes a quad expanded outward by the given
	 * amount, for border-drawing reasons.
	 */
	private Point2D[] expandQuad(Point2D[] sorted, int amount) {
		Point2D[] newPoints = new Point2D[sorted.length];
		for (int j = 0; j < sorted.length; j++) {
			// The neighbours wrap around, so the first corner pairs with the last and the last
			// with the first.
			Point2D last = j == 0 ? sorted[sorted.length - 1] : sorted[j - 1];
			Point2D p = sorted[j];
			Point2D next = j == sorted.length - 1 ? sorted[0] : sorted[j + 1];

			// Each corner moves along the unit normals of both edges that meet at it, each normal
			// scaled by amount. For example, with last at (0,0) and p at (10,0), perpendicular
			// gives (0,-1), which becomes (0,1) after the (amount, -amount) scaling, so p moves
			// one unit in +y from that edge.
			Point2D norm1 = perpendicular(last, p);
			norm1.setLocation(norm1.getX() * amount, norm1.getY() * -amount);

			Point2D norm2 = perpendicular(p, next);
			norm2.setLocation(norm2.getX() * amount, norm2.getY() * -amount);
			norm1.setLocation(sorted[j].getX() + norm1.getX() + norm2.getX(),
					sorted[j].getY() + norm1.getY() + norm2.getY());
			newPoints[j] = norm1;
		}
		return newPoints;
	}

	private Point2D perpendicular(Point2D p1, Point2D p2) {
		// Turns the edge direction p1 - p2 into a unit vector and returns its components swapped
		// as (y, x); expandQuad negates the second to get a true normal.
		double xDelta = p1.getX() - p2.getX();
		double yDelta = p1.getY() - p2.getY();
		// The two points must differ; equal points would make d infinite, and the assert only
		// stops this when assertions are enabled.
		assert yDelta != 0 || xDelta != 0;
		double d = 1 / Math.sqrt(xDelta * xDelta + yDelta * yDelta);
		xDelta *= d;
		yDelta *= d;
		double u = yDelta;
		double v = xDelta;
		return new Point2D.Double(u, v);
	}

	private GeneralPath quadToPath(Point2D[] quadPoint, double xBase, double yBase) {
		GeneralPath quadPath = new GeneralPath();
		// Expects at least four points and uses only the first four; the loop also draws to point
		// 0, which leaves the shape the same, and closePath closes it back to the start.
		quadPath.moveTo((float) (quadPoint[0].getX() - xBase), (float) (quadPoint[0].getY() - yBase));
		for (int i = 0; i < 4; i++) {
			quadPath.lineTo((float) (quadPoint[i].getX() - xBase), (float) (quadPoint[i].getY() - yBase));
		}
		quadPath.closePath();
		return quadPath;
	}

	private Point2D[] sortQuadPoints(Point2D[] quadPoint) {

		// The centre is the mean of the four corners, and the corners are ordered by their angle
		// around it.
		Point2D.Double c = new Point2D.Double(
				(quadPoint[0].getX() + quadPoint[1].getX() + quadPoint[2].getX() + quadPoint[3].getX()) / 4,
				(quadPoint[0].getY() + quadPoint[1].getY() + quadPoint[2].getY() + quadPoint[3].getY()) / 4);

		Point2D[] toReturn = new Point2D[quadPoint.length];
		List<Point2D> pointList = new ArrayList<Point2D>(Arrays.asList(quadPoint));
		int counter = 0;
		// Repeatedly takes the remaining point with the largest angle, so for a convex quad the
		// corners come out in one steady turning direction whatever order they were stored in.
		while (pointList.size() > 0) {
			int i = findNextPoint(c, pointList);
			toReturn[counter] = pointList.get(i);
			pointList.remove(i);
			counter++;
		}
		return toReturn;
	}

	/**
	 * @return index of next point
	 */
	private int findNextPoint(Point2D c, List<Point2D> pointList) {
		// On equal angles the strict comparison keeps the earlier index.
		int index = 0;
		double bestAngle = angle(c, pointList.get(0));
		for (int i = 1; i < pointList.size(); i++) {
			double a = angle(c, pointList.get(i));
			if (a > bestAngle) {
				index = i;
				bestAngle = a;
			}
		}
		return index;
	}

	/**
	 * @return angle between point (relative to c) and a horizontal line
	 *         extending to the right of c.
	 */
	private double angle(Point2D c, Point2D p) {
		// atan2 returns values in (-π, π]; adding 2π maps them to [0, 2π). For example, a point
		// straight along -y from c gives -π/2, which becomes 3π/2.
		double a = Math.atan2(p.getY() - c.getY(), p.getX() - c.getX());
		while (a < 0)
			a += 2 * Math.PI;
		return a;
	}

	/**
	 * Load coordinates pairs into quads
	 */
	private void loadQuadPoints(PdfDictionary dict, double pageHeight) throws PDFException {
		// Clears the field even when the dictionary has no QuadPoints, so an entry without quads
		// leaves the annotation in rectangle mode.
		quadPoints.clear();
		// This local array hides the field of the same name, which is why the add below goes
		// through this.quadPoints.
		PdfArray quadPoints = (PdfArray) dict.get("QuadPoints");
		if (quadPoints != null) {
			int i = 0;
			// Every run of 8 numbers becomes one quad; a trailing group of fewer than 8 is
			// ignored. For example, 20 numbers yield two quads.
			while (quadPoints.size() >= i + 8) {
				// get new quadpoint and populate it
				Point2D[] quadpoint = new Point2D[4];
				for (int j = 0; j < 4; j++) {
					// The y value is flipped: with a page height of 792, a PDF y of 700 is stored
					// as 92.
					quadpoint[j] = new Point2D.Double(ColorUtil.toDouble(quadPoints.get(i + j * 2)),

							pageHeight - ColorUtil.toDouble(quadPoints.get(i + j * 2 + 1)));
				}
				this.quadPoints.add(quadpoint);
				// tick by 8

				i = i + 8;
			}
		}
	}

	@Override
	public void setBackgroundColor(Color backgroundColor) {
		super.setBackgroundColor(backgroundColor);
		// The background colour is stored as the overlay colour OC, which loadOverlayColor reads
		// back into the stroke colour; null removes the entry.
		if (dictionary != null) {
			if (backgroundColor != null) {
				dictionary.put("OC", ColorUtil.toPdfColor(backgroundColor));
			} else {
				dictionary.remove("OC");
			}
		}

	}

	@Override
	public void setFillColor(Color fillColor) {
		// invalidate runs before the dictionary update, and drawAppearance rebuilds the appearance
		// once it finds none.
		this.fillColor = fillColor;
		invalidate();

		if (dictionary != null) {
			if (fillColor != null)
				dictionary.put("AFC", ColorUtil.toPdfColor(fillColor));
			else
				dictionary.remove("AFC");
		}
	}

	@Override
	public Color getFillColor() {
		return fillColor;
	}

	@Override
	public Shape getBorderShape() {
		return borderShape;
	}

	/**
	 * Writes the quad points to the dictionary, flipped into PDF page
	 * coordinates.
	 */
	@Override
	public void setPageHeight(double pageHeight) {
		// Rebuilds QuadPoints from the quad list, undoing the flip in loadQuadPoints; a stored y
		// of 92 on a 792 page is written as 700. An empty list writes an empty array.
		super.setPageHeight(pageHeight);
		PdfArray coords = new PdfArray();
		List<Point2D[]> points = this.quadPoints;
		for (int i = 0; i < points.size(); i++) {
			Point2D[] quadPoint = points.get(i);
			for (int j = 0; j < 4; j++) {
				coords.add(new PdfNumber(quadPoint[j].getX()));
				coords.add(new PdfNumber(pageHeight - quadPoint[j].getY()));
			}
		}
		dictionary.put("QuadPoints", coords);
	}

	@Override
	protected void finishRead(PdfDictionary dict, ParseContext pc, Destinations destTable, double pageHeight)
			throws PDFException {
		// updateShape runs after the superclass step, so the outline and border shape are built
		// from the bounds and quads that step has left.
		super.finishRead(dict, pc, destTable, pageHeight);
		updateShape();
	}

	/**
	 * Reads the redact-specific entries of the annotation dictionary.
	 */
	@Override
	protected void readProperties(PdfDictionary dict, ParseContext pc, Destinations destTable, double pageHeight)
			throws PDFException {

		// AFC and IC overwrite the fields only when present and convertible, so earlier values
		// survive missing entries.
		Color fillColor = ColorUtil.toColor((PdfArray) dict.get("AFC"));
		if (fillColor != null)
			this.fillColor = fillColor;

		Color interiorColor = ColorUtil.toColor((PdfArray) dict.get("IC"));
		if (interiorColor != null)
			this.interiorColor = interiorColor;
		// This only fills the quad list; the shapes are rebuilt later in finishRead.
		loadQuadPoints(dict, pageHeight);
		loadOverlayColor(dict);
		PdfObject textObj = dict.get("OverlayText");
		if (textObj instanceof PdfString) {
			overlayText = ((PdfString) textObj).getText();
		}
		PdfObject justification = dict.get("Q");
		if (justification instanceof PdfNumber) {
			this.justification = ((PdfNumber) justification).intValue();
		}
		PdfObject repeatObj = dict.get("Repeat");
		if (repeatObj instanceof PdfBoolean) {
			this.repeatText = ((PdfBoolean) repeatObj).booleanValue();
		}

		ParseContext formPC = null;
		// RO is read from this annotation's own dictionary rather than from dict; when it is a
		// stream it is loaded as a form, and its parse context supplies the resources for the
		// style lookup.
		PdfObject resObj = getDictionary().get("RO");
		if (resObj instanceof PdfStream) {
			formPC = docContext.loadForm((PdfDictionary) (PdfStream) resObj, (ParseContext) null).getParseContext();
		}

		// load style

		FormFieldAppearance fl = new FormFieldAppearance(dict, formPC, docContext, null);

		// The text colour, font and size all come from the FormFieldAppearance built from dict,
		// replacing the defaults of white and 12.
		textColor = (Color) fl.getFillColor();
		font = fl.getFont();
		fontSize = fl.getFontSize();

	}

	private void loadOverlayColor(PdfDictionary dict) throws PDFException {
		PdfObject overlayColorObj = dict.get("OC");
		// Only a colour array counts, and the stroke colour is replaced only when the conversion
		// gives a colour.
		if (overlayColorObj instanceof PdfArray) {
			Color overlayColor = ColorUtil.toColor((PdfArray) overlayColorObj);
			if (overlayColor != null) {
				color = overlayColor;
			}
		}

	}

	@Override
	public Annotation duplicate() {
		// The copy always gets page height 0 and shares the original's point arrays through
		// setQuadPoints; quads win over bounds, as in updateShape.
		Annotation dupl = null;
		if (!quadPoints.isEmpty())
			dupl = new RedactAnnotation(0, docContext, quadPoints);
		else
			dupl = new RedactAnnotation(0, docContext, bounds);
		copyFieldsTo(dupl);
		return dupl;
	}

	@Override
	public void copyFieldsTo(Annotation sa) {
		// The target must be a RedactAnnotation or the casts throw ClassCastException. Several of
		// these setters also rewrite dictionary entries such as AFC, Q, Repeat, DA and OverlayText
		// on the copy.
		super.copyFieldsTo(sa);

		((RedactAnnotation) sa).setFillColor(getFillColor());
		((RedactAnnotation) sa).setJustification(getJustification());
		((RedactAnnotation) sa).setTextColor(getTextColor());
		((RedactAnnotation) sa).setRepeat(repeatText);
		((RedactAnnotation) sa).setFont(font);
		((RedactAnnotation) sa).setRotation(rotation);
		((RedactAnnotation) sa).setUseBackground(useBackground);
		((RedactAnnotation) sa).setFontSize(fontSize);
		((RedactAnnotation) sa).setOverlayText(overlayText);

	}

	@Override
	public Annotation copy() {
		return duplicate();
	}

	@Override
	public void createAppearance() throws PDFException {

		// Both canvases span the annotation size at the origin, so the shapes drawn into them must
		// be annotation-local.
		Rectangle2D.Double newLbox = new Rectangle2D.Double(0, 0, getBounds().getWidth(), getBounds().getHeight());
		DrawContext outlineCreator = new DrawContext(newLbox, getDocContext());
		DrawContext backgroundCreator = new DrawContext(newLbox, getDocContext());
		// Only a stale appearance rewrites the AP entries: N takes the outline canvas, R and D
		// share the background canvas, and RO in the main dictionary also points at the
		// background.
		if (appearanceStale) {
			PdfDictionary ap = (PdfDictionary) getDictionary().get("AP");
			if (ap == null) {
				ap = new PdfDictionary();
				getDictionary().put("AP", ap);
			}
			setAppearanceEntry("N", ap, outlineCreator);
			setAppearanceEntry("R", ap, backgroundCreator);

			setAppearanceEntry("D", ap, backgroundCreator);
			setAppearanceEntry("RO", getDictionary(), backgroundCreator);

		}

		outlineCreator.getOptions().setEnabled(true);
		// The outline goes into the canvas used for N, and the fill and overlay text go into the
		// canvas shared by R, D and RO.
		drawOutline(outlineCreator);

		backgroundCreator.getOptions().setEnabled(true);
		drawBackground(backgroundCreator);

		AppearanceForm background = new AppearanceForm(backgroundCreator.getContentStream(), null, docContext);
		// One background form fills both of the cache's secondary slots.
		AppearanceCache apObject = new AppearanceCache(new AppearanceForm(outlineCreator.getContentStream(), null, docContext), background, background);
		setAppearance(apObject);
	}

	/**
	 * Draw Border
	 */
	private void drawOutline(DrawContext g2d) throws PDFException {

		// Opacity is applied only below 1, so fully opaque marks add no transparency state to the
		// stream.
		if (getOpacity() < 1) {
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getOpacity()), getOpacity());
		}

		g2d.setStrokeColor(getColor());
		g2d.setFillColor(getFillColor());
		g2d.setLineWidth(getStroke().getLineWidth());

		// Without a fill colour only the border is stroked, leaving the interior unpainted in this
		// stream.
		if (getFillColor() != null) {
			g2d.fillAndStroke(flipShape(outline));
		} else {
			g2d.stroke(flipShape(outline));
		}


	}

	private void drawBackground(DrawContext g2d) throws PDFException {
		// The background falls back to white when no interior colour is set, so it always covers
		// the area.
		if (getInteriorColor() != null) {
			g2d.setFillColor(getInteriorColor());
		} else {
			g2d.setFillColor(Color.WHITE);
		}
		g2d.fill(flipShape(outline));

		// Text is drawn only when the overlay text is not empty, and it lands on top of the fill
		// because it comes second.
		if (!ColorUtil.isEmpty((Object) overlayText)) {
			drawText(g2d);
		}
	}

	/**
	 * Draws an on-screen preview of the given shape in device space, without using the appearance
	 * streams.
	 */
	public void paint(Graphics graphics, Shape addedShape) {

		Graphics2D g2d = (Graphics2D) graphics;
		// In normal mode the opacity is applied and the shape is filled with the fill colour and
		// then stroked.
		if (!useBackground) {
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getOpacity()));
		}
		// In background mode the interior colour is used, or the graphics background when it is
		// null; in normal mode a null fill colour means no fill at all.
		Color c = useBackground ? interiorColor : fillColor;
		if (c != null) {
			g2d.setColor(c);
			g2d.fill(addedShape);
		} else if (useBackground) {
			g2d.setColor(g2d.getBackground());
			g2d.fill(addedShape);
		}
		if (!useBackground) {
			g2d.setColor(getColor());
			g2d.setStroke(getStroke());
			g2d.draw(addedShape);
		}
	}

	private double textOffset(double textWidth, Rectangle2D rect2D) {
		double xOffset = 0;
		if (justification == 1) {
			xOffset += (rect2D.getWidth() - textWidth) / 2;
		} else if (justification == 2) {
			xOffset += (rect2D.getWidth() - textWidth);
		}
		return xOffset;
	}

	private Vector<String> wrapLines(Font2 font2, String text, Rectangle2D availableSpace, boolean repeat) {
		Vector<String> lines = new Vector<String>();

		// Lines that are too wide are split by character; text that fits on one line is either
		// repeated to fill the box or used as it is.
		double textWidth = font2.getTextWidth(text.toCharArray(), new GraphicsState());
		if (textWidth > availableSpace.getWidth()) {
			java.util.List<String> newLines = splitLines(text, font2, availableSpace.getWidth());

			double totalHeight = 0;
			Iterator<String> it = newLines.iterator();
			while (it.hasNext()) {
				totalHeight += font2.getLineHeight();
				// Lines are added only while their combined line heights fit the box height; lines
				// that do not fit are dropped.
				if (totalHeight > availableSpace.getHeight()) {
					break;
				}
				lines.add(it.next());
				// With repeat on, the iterator restarts at the first split line, so the lines
				// cycle until the height runs out.
				if (!it.hasNext() && repeat) {
					it = newLines.iterator();
				}
			}

			// At least the first split line is kept, even when one line height is already taller
			// than the box.
			if (lines.size() < 1 && newLines.size() > 0) {
				lines.add(newLines.get(0));
			}

		} else {
			if (repeat) {
				StringBuffer repeated = new StringBuffer();
				double size = 0;
				while (true) {
					// Counts how many whole copies fit across the width. Example: text 25 wide in
					// a 100-wide box reaches 25, 50, 75 and 100 without going over, so four copies
					// are joined; at 125 the loop stops.
					size += textWidth;
					if (size > availableSpace.getWidth()) {
						double totalHeight = 0;
						while (true) {
							// The same repeated row is then stacked while it fits: with a line
							// height of 12 and a box 40 high, heights 12, 24 and 36 add three
							// rows, and 48 stops.
							totalHeight += font2.getLineHeight();
							if (totalHeight > availableSpace.getHeight()) {
								if (lines.size() < 1 && repeated.length() > 0) {
									lines.add(repeated.toString());
								}
								break;
							} else {
								lines.add(repeated.toString());
							}
						}

						break;
					} else {
						repeated.append(text);
					}
				}
			} else {
				// Without repeat, text that fits the width stays one line, even if the box is
				// shorter than a line.
				lines.add(text);
			}

		}

		return lines;
	}

	private java.util.List<String> splitLines(String text, Font2 fontMetrics, double maxWidth) {
		java.util.List<String> lines = new Vector<String>();

		while (text.length() > 0) {
			// Each line takes as many characters as fit, and at least one, so the loop always
			// consumes text and ends.
			int offset = measureFit(text, fontMetrics, maxWidth);
			if (offset < 1) {
				offset = 1;
			}
			String newline = text.substring(0, offset);
			lines.add(newline);
			text = text.substring(newline.length(), text.length());
		}
		return lines;
	}

	/**
	 * @return the number of leading characters of the text that fit in the
	 *         given width
	 */
	private int measureFit(String text, Font2 fontMetrics, double maxWidth) {
		// Example: with every character 10 wide and maxWidth 25, the running widths are 10, 20 and
		// then 30, which goes over at index 2, so 2 is returned.
		double width = 0;
		for (int i = 0; i < text.length(); i++) {
			width += fontMetrics.getCharWidth(text.charAt(i));
			if (width > maxWidth)
				return i;
		}
		return text.length();
	}

	/**
	 * Holds one laid-out line: its start point relative to the annotation, the font chosen for it
	 * and the text to show.
	 */
	private class OverlayLine {
		private OverlayLine(Point2D.Double position, Font2 font, String text) {
			this.position = position;
			this.font = font;
			this.text = text;
		}

		private Point2D.Double position;
		private Font2 font;
		private String text;
	}

	private List<OverlayLine> layoutText() {
		Vector<OverlayLine> linesToReturn = new Vector<OverlayLine>();
		// Without a font there is nothing to measure, so no lines are laid out.
		if (font == null) {
			return linesToReturn;
		}
		List<Shape> quadPaths = getQuadShapes();
		// Every quad gets its own copy of the text, laid out within that quad's bounding box.
		for (int i = 0; i < quadPaths.size(); i++) {
			Rectangle2D annotRect = getBounds();
			Shape quadPath = quadPaths.get(i);
			Rectangle2D container = quadPath.getBounds2D();

			// With a rotation, the annotation rectangle and the container are turned back by the
			// rotation so the layout happens unrotated; drawText then applies the forward
			// rotation.
			if (rotation != 0) {
				RotatedBounds toorient = ColorUtil.getRotatedBounds(-Math.toRadians(rotation),
						annotRect);
				annotRect = toorient.transform
						.createTransformedShape(annotRect).getBounds2D();
				container = toorient.transform.createTransformedShape(container)
						.getBounds2D();
			}
			Font2 currentFont = font;

			if (fontSize == 0) {
				currentFont = fitFont(currentFont, container);
			}

			// Example: with the annotation at (100, 200, 300, 100), a container starting at (120,
			// 220) and an ascent of 10, the first baseline is at x = 20, y = 100 - 10 - 20 = 70.
			// The y axis runs upward from the annotation bottom, and each later line moves down
			// one line height.
			double x = container.getX() - annotRect.getX();
			double y = annotRect.getHeight() - currentFont.getAscent()
					- (container.getY() - annotRect.getY());
			Vector<String> lines = wrapLines(currentFont, overlayText,
					container, repeatText);
			for (int j = 0; j < lines.size(); j++) {
				String line = lines.get(j);
				double xtext = x
						+ textOffset(currentFont.getTextWidth(line.toCharArray(), new GraphicsState()),
								container);
				linesToReturn.add(new OverlayLine(new Point2D.Double(xtext, y), currentFont, line));
				y -= currentFont.getLineHeight();
				// This sets x back to the container's left edge, so each line's alignment offset
				// is measured from the same place.
				x = xtext - textOffset(currentFont.getTextWidth(line.toCharArray(), new GraphicsState()), container);
			}
		}
		return linesToReturn;
	}

	private Font2 fitFont(Font2 currentFont, Rectangle2D container) {
		// Tries sizes 1, 2, 3 and so on, keeping the last one whose full text width and line
		// height fit the container. If size 1 already overflows, the font passed in is kept, and
		// it is only raised to size 1 if it is smaller.
		float size = 0;
		char[] chars = overlayText.toCharArray();
		GraphicsState glyphContext = new GraphicsState();

		while (true) {
			Font2 newFont = currentFont.deriveFont(++size);
			double textWidth = newFont.getTextWidth(chars, glyphContext);
			double textHeight = newFont.getLineHeight();
			if (textWidth > container.getWidth() || textHeight > container
					.getHeight()) {
				break;
			}
			currentFont = newFont;
		}
		if (currentFont.getSize() < 1) {
			currentFont = currentFont.deriveFont(1);
		}
		return currentFont;
	}

	private void drawText(DrawContext canvas) throws PDFException {
		ContentStream canvasStream = canvas.getContentStream();

		// Without an overlay font, the stream gets an empty Resources dictionary instead of a font
		// entry.
		if (getOverlayFont() != null) {
			canvas.setFont(getOverlayFont(), getOverlayFont().getFontName());
		} else {
			canvasStream.put("Resources", new PdfDictionary());
		}

		// The q...Q pair keeps the rotation and text settings from reaching later content in the
		// stream.
		canvasStream.appendOperator("q");

		// The rotation matrix is added only for angles that are not a multiple of 360 and turns
		// the layout done in layoutText back into place.
		if (rotation % 360 != 0) {
			RotatedBounds transform = ColorUtil.getRotatedBounds(Math.toRadians(rotation), getBounds());
			canvasStream.appendTransform(transform.transform, "cm");
		}

		List<OverlayLine> linesToDraw = layoutText();
		for (int i = 0; i < linesToDraw.size(); i++) {
			OverlayLine line = linesToDraw.get(i);
			canvasStream.appendOperator("BT");
			// Select font
			if (i == 0) {
				canvas.setFont(line.font, line.font.getFontName());
				canvasStream.writeColor("rg", textColor.getColorComponents(null));
			}
			canvasStream.appendCommand("Td",
					new double[] { line.position.getX(), line.position.getY() });
			// The bytes are produced by the font field's encoder, shown with Tj at the position Td
			// set for that line.
			canvasStream.append(PdfString.encodeString(PdfString.toChars(font.encode(line.text, false)), true, false) + " Tj\n");
			canvasStream.appendOperator("ET");
		}
		canvasStream.appendOperator("Q");

	}

	/**
	 * Draws the background stream in background mode and the normal form otherwise, with the
	 * bounds as the target area.
	 */
	@Override
	void paintAppearance(Graphics2D g2d) {

		AppearanceForm stream = useBackground ? getAppearanceStream() : getAppearanceForm();
		if (stream != null) {
			AffineTransform af = g2d.getTransform();
			PaintAdapter apRenderer = new PaintAdapter(g2d);
			// With no interior colour in background mode, the fill paint is set to the graphics
			// background.
			if (getInteriorColor() == null && useBackground) {
				Color bkg = g2d.getBackground();
				apRenderer.setFillPaint(bkg);
			}
			stream.draw(apRenderer, bounds);
			// The saved transform is restored after drawing.
			g2d.setTransform(af);
		}
	}

	private AppearanceForm getAppearanceStream() {
		AppearanceForm stream = null;
		if (getAppearance() != null) {
			// The primary appearance may be a single form or a table of forms keyed by appearance
			// state; the table is used only when a state is set.
			Object content = getAppearance().getPrimary();
			if (content instanceof AppearanceForm) {
				stream = (AppearanceForm) content;
			} else if (content instanceof Hashtable && getAppearanceState() != null) {
				stream = (AppearanceForm) ((Hashtable) content).get(getAppearanceState());
			}
		}
		return stream;
	}

	public boolean isUseBackground() {
		return useBackground;
	}

	public void setUseBackground(boolean useBackground) {
		this.useBackground = useBackground;
	}

	@Override
	public Vector<Point2D[]> getQuadPoints() {
		return quadPoints;
	}

	@Override
	public Shape getOutline() {
		return outline;
	}

	/**
	 * Return the list of shapes describing the overlay regions of the quads.
	 */
	public List<Shape> getQuadShapes() {
		// Quad paths stay in the same coordinates as the stored points (no origin shift), unlike
		// the outline. In rectangle mode the bounds object itself is returned inside the list.
		List<Shape> pathsToReturn = new ArrayList<Shape>();
		if (!quadPoints.isEmpty()) {
			for (Point2D[] quadPoint : this.quadPoints) {
				GeneralPath path = quadToPath(sortQuadPoints(quadPoint), 0, 0);
				pathsToReturn.add(path);
			}
		} else {
			pathsToReturn.add(bounds);
		}
		return pathsToReturn;
	}

	/**
	 * Returns the shape of all the quads.
	 */
	public Shape getQuadPath() {
		// In rectangle mode the bounds object itself is returned; otherwise all sorted quads go
		// into one path.
		if (quadPoints.isEmpty()) {
			return bounds;
		}
		GeneralPath path = new GeneralPath();
		for (Point2D[] point2ds : quadPoints) {
			path.append(quadToPath(sortQuadPoints(point2ds), 0, 0), false);
		}
		return path;
	}

	public List<Shape> getQuadPaths() {
		// Gives the same result as getQuadShapes, with each quad path copied into a new
		// GeneralPath.
		List<Shape> pathsToReturn = new ArrayList<Shape>();
		if (!quadPoints.isEmpty()) {
			for (Point2D[] quadPoint : this.quadPoints) {
				GeneralPath path = new GeneralPath();
				path.append(quadToPath(sortQuadPoints(quadPoint), 0, 0), false);
				pathsToReturn.add(path);
			}
		} else {
			pathsToReturn.add(bounds);
		}
		return pathsToReturn;
	}

	/**
	 * Adds commands drawing the redact overlay appearance, scaled into the
	 * annotation rectangle, to the given command list.
	 */
	public void addFormXObject(ContentStreamParser r, PdfDictionary resDict, ParseContext xpc, List<RenderOp> stackItems) {
		// Adds nothing unless an interior colour is set and an RO form exists.
		if (getInteriorColor() == null) {
			return;
		}
		try {

			PdfDictionary formDict = getFormDictionary();
			if (formDict == null) {
				return;
			}
			// The form Matrix, when present, transforms the BBox before it is fitted to the
			// annotation Rect.
			AffineTransform at = new AffineTransform();
			PdfArray atprop = (PdfArray) formDict.get("Matrix");
			if (atprop != null) {
				at = new AffineTransform(ColorUtil.toDouble(atprop.get(0)),
						ColorUtil.toDouble(atprop.get(1)),
						ColorUtil.toDouble(atprop.get(2)),
						ColorUtil.toDouble(atprop.get(3)),
						ColorUtil.toDouble(atprop.get(4)),
						ColorUtil.toDouble(atprop.get(5)));
			}
			Rectangle2D form2DBBox = PdfConverter.toRectangle((PdfArray) formDict
					.get("BBox"));
			Shape shape = at.createTransformedShape(form2DBBox);

			Rectangle2D shapeBounds = shape.getBounds2D();

			Rectangle2D ann2dRect = PdfConverter
					.toRectangle((PdfArray) getDictionary()
							.get("Rect"));
			// Scales and moves the form box onto Rect. Example: a BBox of (0, 0, 50, 20) and a
			// Rect of (100, 200, 100, 40) give scale 2 and offset (100, 200), so (50, 20) lands on
			// (200, 240).
			float xScale = (float) (ann2dRect.getWidth() / shapeBounds
					.getWidth());
			float yScale = (float) (ann2dRect.getHeight() / shapeBounds
					.getHeight());
			float xOffset = (float) (ann2dRect.getX() - shapeBounds.getX());
			float yOffset = (float) (ann2dRect.getY() - shapeBounds
					.getY());
			AffineTransform transform = new AffineTransform();
			transform.translate(xOffset, yOffset);
			transform.scale(xScale, yScale);
			// A zero-size box against a zero-size Rect gives 0/0 scales and a NaN determinant; the
			// identity transform is used in that case.
			if (Double.isNaN(transform.getDeterminant())) {
				transform = new AffineTransform();
			}

			// Set Subtype

			if (ColorUtil.isEmpty(formDict.get("Subtype"))) {
				// The Subtype is set to Form only when it is missing or empty.
				formDict.put("Subtype", new PdfName("Form"));
			}
			String formName = xpc.addXObject(formDict.getReference());

			// The save, transform, form and restore operations are added in that order, so the
			// scaling applies only to this form.
			stackItems.add(new SaveStateOp());
			stackItems.add(new TransformOp(transform));
			AppearanceForm form = getDocContext()
					.loadForm((PdfDictionary) (PdfStream) formDict, xpc);
			stackItems.add(new FormOp(form, formName, null));
			stackItems.add(new RestoreStateOp());
		} catch (Exception e) {
			Logger.error(e);

		}

	}

	private PdfDictionary getFormDictionary() throws PDFException {

		return (PdfDictionary) getDictionary().get("RO");
	}

	public boolean hasQuadPoints() {
		if (quadPoints == null || quadPoints.isEmpty())
			return false;
		return true;
	}

	@Override
	public void setOverlayText(String text) {
		// Empty text removes OverlayText from the dictionary, while the field still takes the
		// given value.
		if (ColorUtil.isEmpty((Object) text)) {
			getDictionary().remove("OverlayText");
		} else {
			getDictionary().put("OverlayText", new PdfString(text));
		}
		this.overlayText = text;
	}

	@Override
	public String getOverlayText() {
		return overlayText;
	}

	/**
	 * Changing the font, size or text colour rewrites the DA string through
	 * updateDefaultAppearance.
	 */
	public void setFont(Font2 font) {
		this.font = font;
		updateDefaultAppearance();
	}

	public Font2 getOverlayFont() {
		return font;
	}

	public void setFontSize(float size) {
		this.fontSize = size;
		updateDefaultAppearance();
	}

	public int getFontSize() {
		// Rounds half up, so a size of 10.5 reports 11.
		return Math.round(fontSize);
	}

	@Override
	public void setTextColor(Color c) {
		this.textColor = c;
		updateDefaultAppearance();
	}

	@Override
	public Color getTextColor() {
		return textColor;
	}

	@Override
	public void setDefaultColor(Color c) {
		setTextColor(c);
	}

	@Override
	public Color getDefaultColor() {
		return textColor;
	}

	@Override
	public void setJustification(int justification) {
		// The value is stored without a range check; textOffset treats anything other than 1 or 2
		// as left.
		getDictionary().put("Q", new PdfNumber(justification));
		this.justification = justification;
	}

	@Override
	public int getJustification() {
		return justification;
	}

	@Override
	public void setAlignment(int alignment) {
		setJustification(alignment);
	}

	@Override
	public int getAlignment() {
		return justification;
	}

	@Override
	public void setRepeat(boolean repeat) {
		getDictionary().put("Repeat", new PdfBoolean(repeat));
		this.repeatText = repeat;
	}

	@Override
	public boolean isRepeat() {
		return repeatText;
	}

	private void updateDefaultAppearance() {
		// Builds a string of the form "/Name size Tf r g b rg". Without a font it starts with the
		// size, and without a text colour the rg part is left out.
		StringBuffer buf = new StringBuffer();
		if (font != null)
			buf.append("/" + font.getFontName() + " ");
		buf.append(WidgetAnnotation.numberFormat.format(fontSize) + " ");
		buf.append("Tf ");
		if (textColor != null) {
			float[] components = textColor.getComponents(null);
			// The last component (alpha) is dropped. White produces "1.0 1.0 1.0 rg", which
			// follows "/Name size Tf".
			for (int i = 0; i < components.length - 1; i++)
				buf.append(components[i] + " ");
			buf.append("rg");
		}
		getDictionary().put("DA", new PdfString(buf.toString()));
	}

	@Override
	public void setRotation(int i) {
		// Java's remainder keeps the sign: 450 becomes 90, and -90 stays -90.
		rotation = i % 360;
	}

	@Override
	public String getFontName() {
		if (font != null) {
			return font.getFontName();
		}
		return null;
	}

	@Override
	public float getDefaultFontSize() {
		return fontSize;
	}

	@Override
	public void setDefaultAppearance(String fontName, float fontSize) throws PDFException {
		// Needs a document context, then looks the font up by name and size.
		if (docContext == null)
			throw new PDFException("The resoure manager is null");

		font = FontLibrary.findFont(fontName, fontSize);
		this.fontSize = fontSize;
		updateDefaultAppearance();
	}

	/**
	 * The appearance dropped by invalidate is built anew from the mark's properties before it is
	 * drawn, once the mark has its shape.
	 */
	@Override
	public void drawAppearance(Graphics2D g) {
		// An appearance is rebuilt only once the shape exists; a failure is logged, and painting
		// still goes ahead.
		if (getAppearance() == null && outline != null) {
			try {
				createAppearance();
			} catch (PDFException e) {
				Logger.error(e);
			}
		}
		paintAppearance(g);
	}

	/**
	 * The outline of the mark is stroked at the border width.
	 */
	@Override
	public java.awt.BasicStroke getStroke() {
		// A new stroke is made on every call, so changes to the border width show up straight
		// away.
		return new java.awt.BasicStroke((float) getBorderWidth());
	}

	@Override
	public boolean isSupportsEditing() {
		return true;
	}

	@Override
	public Date getCreationDate() {
		return creationDate;
	}

	@Override
	public boolean isFlattenable() {
		return false;
	}

	@Override
	public Vector<AnnotationSpec.Transfer> getStandardFonts() {
		return standardFonts;
	}

	public Vector<AnnotationSpec.Transfer> getAllFonts() {
		return allFonts;
	}
}
