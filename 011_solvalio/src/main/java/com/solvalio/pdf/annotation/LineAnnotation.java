package com.solvalio.pdf.annotation;

import com.solvalio.document.Destinations;
import com.solvalio.fonts.type3.Font2;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.LineProperties;
import com.solvalio.pdf.action.EditorContext;
import com.solvalio.pdf.objects.ContentStream;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.render.font.FontLibrary;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.util.DrawContext;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.support.PdfMessages;
import com.solvalio.destinations.GraphicsState;
import com.solvalio.xml.XmlElement;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Line annotation whose endpoints are kept in top-left page coordinates. The dictionary's "L"
 * entry holds the same points with y flipped against pageHeight.
 */
public class LineAnnotation extends ShapeAnnotation implements LineProperties {

	private double startX;
	private double endX;
	private double startY;
	private double endY;
	/**
	 * Endpoints after the leader offset. They are set only by buildShape, and drawCaption reads
	 * them, so bounds must be built before a caption is drawn.
	 */
	private double drawnStartX;
	private double drawnEndX;
	private double drawnStartY;
	private double drawnEndY;
	private double leaderLength = 0;
	private double leaderExtend = 0;
	private boolean arrow;
	private boolean dimension;
	private boolean caption;
	private Shape linePath;
	private Shape leaderPath;
	private static final GraphicsState textMeasureContext = new GraphicsState();
	
	private String lineType;

	/**
	 * A dimension line drawn by the tape measure tool, which gets the tape measure's fixed style.
	 */
	private boolean tapeMeasure;

	public boolean isTapeMeasure() {
		return tapeMeasure;
	}

	public void setTapeMeasure(boolean tapeMeasure) {
		this.tapeMeasure = tapeMeasure;
	}

	/**
	 * One vector shared by every instance and returned as is by getLineStyles, so a change made
	 * through it reaches all lines.
	 */
	private static final Vector<LineStyles.Style> lineStyles = new Vector<LineStyles.Style>();

	static {
		lineStyles.add(LineStyles.SOLID);
		lineStyles.add(LineStyles.DASHED);
		lineStyles.add(LineStyles.DOTTED);
		lineStyles.add(LineStyles.DASH_DOT);
		lineStyles.add(LineStyles.DASH_DOT_DOT);
		lineStyles.add(LineStyles.LONG_DASH);
		lineStyles.add(LineStyles.SHORT_DASH);
	}

	/**
	 * Create a new LineAnnotation Initializes some default line properties, sets the creation date to now, and updates the subject and bounds
	 * @param contents: annotation text
	 * @param aStartXVal: starting x value
	 * @param aStartYVal: starting y value
	 * @param aEndXVal: ending x value
	 * @param aEndYVal: ending y value
	 */
	public LineAnnotation(String contents, double aStartXVal, double aStartYVal, double aEndXVal, double aEndYVal,
			String lineType, ResourceContext ac) {
		this(contents, aStartXVal, aStartYVal, aEndXVal, aEndYVal, lineType, 0, ac);
	}

	/**
	 * Order matters: the points are set before "L" is written, and the line type is applied before
	 * the subject because getDisplayName reads the arrow and dimension flags. Bounds are built
	 * last so the leader values of a dimension line are in effect. With pageHeight 0, "L" holds
	 * the negated y values until setPageHeight rewrites it.
	 */
	public LineAnnotation(String contents, double aStartXVal, double aStartYVal, double aEndXVal, double aEndYVal,
			String lineType, double pageHeight, ResourceContext ac) {
		super(pageHeight, ac);
		creationDate = new Date();
		
		dictionary.put("CreationDate", PdfConverter.toPdfDate(creationDate));
		
		this.contents = contents;
		startX = aStartXVal;
		endX = aEndXVal;
		startY = aStartYVal;
		endY = aEndYVal;

		updateLinePoints();
		applyLineType(lineType);
		setSubject(getDisplayName());
		updateBounds();
	}

	@Override
	public Annotation copy() {
		// Built on the same endpoints; copyBaseTo then carries the state over, and copyStyleTo adds
		// head, tail and caption. The leader values are copied last.
		LineAnnotation lineAnnotation = new LineAnnotation(null, getStartX(), getStartY(), getEndX(), getEndY(), getLineType(),
				getPageHeight(), docContext);
		copyBaseTo(lineAnnotation);
		lineAnnotation.leaderExtend = leaderExtend;
		lineAnnotation.setLeaderLength(leaderLength);
		return lineAnnotation;
	}

	@Override
	protected void copyStyleTo(Annotation anno) {
		super.copyStyleTo(anno);

		LineAnnotation newLine = (LineAnnotation) anno;
		newLine.setHeadStyle(getHeadStyle());
		newLine.setTailStyle(getTailStyle());
		newLine.setCaption(isCaption());
	}

	/**
	 * Both flags are cleared first, so the type alone decides them. A null type leaves "IT" unset.
	 * An arrow ends in an open arrowhead; a dimension line gets a leader of 15 and an extension of 5.
	 */
	private void applyLineType(String lineType) {
		this.lineType = lineType;
		arrow = false;
		dimension = false;

		if (lineType != null) {
			dictionary.put("IT", new PdfName(lineType));

			if (ColorUtil.isEqual((Object) lineType, (Object) "LineArrow")) {
				arrow = true;
				setTailStyleByName("OpenArrow");
			} else if (ColorUtil.isEqual((Object) lineType, (Object) "LineDimension")) {
				dimension = true;
				leaderLength = 15;
				leaderExtend = 5;
				updateLeaderEntries();

				updateBounds();
			}
		}
	}

	@Override
	public String getSubtype() {
		return "Line";
	}

	@Override
	public double getStartX() {
		return startX;
	}

	@Override
	public double getEndX() {
		return endX;
	}

	@Override
	public double getStartY() {
		return startY;
	}

	@Override
	public double getEndY() {
		return endY;
	}

	public double getDrawnStartX() {
		return drawnStartX;
	}

	public double getDrawnEndX() {
		return drawnEndX;
	}

	public double getDrawnStartY() {
		return drawnStartY;
	}

	public double getDrawnEndY() {
		return drawnEndY;
	}

	public double getLeaderLength() {
		return leaderLength;
	}

	public double getLeaderExtend() {
		return leaderExtend;
	}

	@Override
	public JComponent createEditor(Point2D p, EditorContext propEvents) {
		return null;
	}

	/**
	 * Set the x value of the start of this annotation Update the bounds and line points
	 * @param aStartXVal the new value to set
	 */
	@Override
	public void setStartX(double aStartXVal) {
		// Nothing is rebuilt when the value is unchanged.
		if (aStartXVal != startX) {
			startX = aStartXVal;
			invalidate();
			updateBounds();
			updateLinePoints();
		}
	}

	/**
	 * Set the x value of the end of this annotation Update the bounds and line points
	 * @param aEndXVal the new value to set
	 */
	@Override
	public void setEndX(double aEndXVal) {
		if (aEndXVal != endX) {
			endX = aEndXVal;
			invalidate();
			updateBounds();
			updateLinePoints();
		}
	}

	/**
	 * Set the y value of the start of this annotation Update the bounds and line points
	 * @param aStartYVal the new value to set
	 */
	@Override
	public void setStartY(double aStartYVal) {
		if (aStartYVal != startY) {
			startY = aStartYVal;
			invalidate();
			updateBounds();
			updateLinePoints();
		}
	}

	/**
	 * Set the y value of the end of this annotation Update the bounds and line points
	 * @param aEndYVal: the new value to set
	 */
	@Override
	public void setEndY(double aEndYVal) {
		if (aEndYVal != endY) {
			endY = aEndYVal;
			invalidate();
			updateLinePoints();
			updateBounds();
		}
	}

	public void setCoordinates(double aStartXVal, double aEndXVal, double aStartYVal,
							   double aEndYVal) {
		if (aStartXVal != startX || aEndXVal != endX || aStartYVal != startY || aEndYVal != endY) {
			this.startX = aStartXVal;
			this.endX = aEndXVal;
			this.startY = aStartYVal;
			this.endY = aEndYVal;
			invalidate();
			updateBounds();
			updateLinePoints();
		}
	}

	/**
	 * Updates the 'L' value in the dictionary with the current start and end x and y values
	 */
	private void updateLinePoints() {
		// y is flipped for the PDF entry, e.g. pageHeight 792 and startY 100 store 692. An
		// existing array of four or more entries is updated in place, and any other array is
		// replaced.
		if (dictionary == null)
			return;

		PdfArray array;
		try {
			array = (PdfArray) dictionary.get("L");
			if (array != null && array.size() >= 4) {
				array.set(0, new PdfNumber(startX));
				array.set(1, new PdfNumber(pageHeight - startY));
				array.set(2, new PdfNumber(endX));
				array.set(3, new PdfNumber(pageHeight - endY));
			} else {
				array = new PdfArray();
				array.add(new PdfNumber(startX));
				array.add(new PdfNumber(pageHeight - startY));
				array.add(new PdfNumber(endX));
				array.add(new PdfNumber(pageHeight - endY));
				dictionary.put("L", array);
			}
		} catch (PDFException e) {
			Logger.error(e);
		}
	}

	public void setLeaderLength(double leaderLength) {
		this.leaderLength = leaderLength;
		updateLeaderEntries();
		updateBounds();
	}

	private void updateLeaderEntries() {
		if (dictionary != null && leaderLength != 0 || leaderExtend != 0) {
			dictionary.put("LL", new PdfNumber(getLeaderLength()));
			dictionary.put("LLE", new PdfNumber(getLeaderExtend()));
		}
	}

	@Override
	public int getTailStyle() {
		return tailStyle;
	}


	/**
	 * Set the tail style for this annotation Updates the bounds and applies this change to the 'LE' value in the dictionary
	 * 
	 * @param tailStyle
	 *            the index of the new tail style
	 */
	@Override
	public void setTailStyle(int tailStyle) {
		this.tailStyle = tailStyle;
		updateBounds();
		invalidate();

		if (dictionary != null) {
			PdfArray array = new PdfArray();
			array.add(new PdfName(getHeadName()));
			array.add(new PdfName(getTailName()));

			dictionary.put("LE", array);
		}
	}

	@Override
	public int getHeadStyle() {
		return headStyle;
	}

	/**
	 * Set the head style for this annotation Updates the bounds and applies this change to the 'LE' value in the dictionary
	 * 
	 * @param headStyle
	 *            the index of the new head style
	 */
	@Override
	public void setHeadStyle(int headStyle) {
		this.headStyle = headStyle;
		updateBounds();
		invalidate();

		if (dictionary != null) {
			PdfArray array = new PdfArray();
			array.add(new PdfName(getHeadName()));
			array.add(new PdfName(getTailName()));

			dictionary.put("LE", array);
		}
	}

	/**
	 * Set the tail style based on the name of the tail style.
	 * 
	 * @param tailStyleName
	 *            The name of the tail style to set
	 */
	@Override
	public void setTailStyleByName(String tailStyleName) {
		// Matching ignores case. An unknown or null name falls back to index 0.
		for (int i = 0; i < lineEndNames.length; ++i) {
			if (lineEndNames[i].equalsIgnoreCase(tailStyleName)) {
				setTailStyle(i);
				return;
			}
		}

		setTailStyle(0);
	}

	/**
	 * Set the head style based on the name of the head style.
	 * 
	 * @param headStyleName
	 *            The name of the head style to set
	 */
	@Override
	public void setHeadStyleByName(String headStyleName) {
		for (int i = 0; i < lineEndNames.length; ++i) {
			if (lineEndNames[i].equalsIgnoreCase(headStyleName)) {
				setHeadStyle(i);
				return;
			}
		}

		setHeadStyle(0);
	}

	/**
	 * Gets the name of the currently selected tail style
	 */
	public String getTailName() {
		// tailStyle must be a valid index into lineEndNames.
		return lineEndNames[tailStyle];
	}

	/**
	 * Gets the name of the currently selected head style
	 */
	public String getHeadName() {
		return lineEndNames[headStyle];
	}

	/**
	 * Builds geometry relative to (minX, minY) and returns the whole outline: segment, line ends
	 * and leader lines. this.linePath keeps only the segment, which drawContent strokes apart from
	 * the ends and leaders. A zero-length line returns an empty path and leaves the drawn points,
	 * line ends and leader path as they were.
	 */
	private Shape buildShape(double minX, double minY, boolean forBounds) {
		float startX = (float) (this.startX - minX);
		float endX = (float) (this.endX - minX);
		float startY = (float) (this.startY - minY);
		float endY = (float) (this.endY - minY);

		GeneralPath linePath = new GeneralPath();

		if (startX == endX && startY == endY) {
			this.linePath = linePath;
			return linePath;
		}

		// Both endpoints move off the line by leaderLength along (sin, -cos) of its angle. For a
		// horizontal line (angle 0), y drops by leaderLength and x stays.
		if (leaderLength != 0) {
			float angle = (float) computeAngle(startX, startY, endX, endY);
			startX = (startX + (float) (leaderLength * Math.sin(angle)));
			startY = (startY - (float) (leaderLength * Math.cos(angle)));

			endX = (endX + (float) (leaderLength * Math.sin(angle)));
			endY = (endY - (float) (leaderLength * Math.cos(angle)));
		}

		// Stored back in page coordinates for drawCaption.
		drawnStartX = startX + minX;
		drawnEndX = endX + minX;
		drawnStartY = startY + minY;
		drawnEndY = endY + minY;

		this.linePath = buildSegment(startX, startY, endX, endY, forBounds);
		linePath.append(this.linePath, false);
		// Cleared first so that styles set to 0 leave no stale ends behind.
		headShape = null;
		tailShape = null;
		if (tailStyle != 0 || headStyle != 0) {
			Shape[] s = createLineEnds(headStyle, tailStyle, startX, endX, startY, endY);
			headShape = s[0];
			tailShape = s[1];

			if (headShape != null) {
				linePath.append(headShape, false);
			}
			if (tailShape != null) {
				linePath.append(tailShape, false);
			}
		}

		if (leaderLength != 0 || leaderExtend != 0) {
			leaderPath = buildLeaderLines(startX, startY, endX, endY, leaderLength, leaderExtend);
			linePath.append(leaderPath, false);
		}

		return linePath;
	}

	@Override
	protected void customizeAppearance(DrawContext tws) throws PDFException {
		// The composite is set only for partial opacity.
		if (getOpacity() < 1.0f) {
			tws.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getOpacity()), getOpacity());
		}
		tws.setStrokeColor(getColor());
		tws.setFillColor(getInteriorColor());
		tws.setStroke(getStroke());
		tws.setLineWidth(getStroke().getLineWidth());
		tws.stroke(flipShape(linePath));

		if (leaderPath != null) {
			tws.stroke(flipShape(leaderPath));
		}

		if (headShape != null) {
			Shape head = flipShape(headShape);
			// Style index 4 is only stroked, even when there is an interior color.
			if (getInteriorColor() != null && headStyle != 4) {
				tws.fillAndStroke(head);
			} else {
				tws.stroke(head);
			}
		}

		if (tailShape != null) {
			Shape tail = flipShape(tailShape);
			if (getInteriorColor() != null && tailStyle != 4) {
				tws.fillAndStroke(tail);
			} else {
				tws.stroke(tail);
			}
		}

		if (isCaption() && getCaptionText() != null) {
			drawCaption(tws);
		}
	}

	/** 
	 * When isCaption is true, draw the caption, which is stored in the contents.
	 * @param tws
	 * @throws PDFException 
	 */
	private void drawCaption(DrawContext tws) throws PDFException {
		// The caption is drawn in 10 pt Helvetica with WinAnsiEncoding. Points are taken relative
		// to the bounds origin.
		Font2 font = FontLibrary.findFont("Helvetica", 10f);
		tws.setFont(font);

		Font2 sizedFont = font.deriveFont(10.0f);
		double width = sizedFont.getTextWidth(getCaptionText().toCharArray(), textMeasureContext);
		double height = sizedFont.getLineHeight();

		Point2D.Double centerPoint = new Point2D.Double((drawnStartX + drawnEndX) / 2 - bounds.getMinX(), (drawnStartY + drawnEndY) / 2 - bounds.getMinY());
		Point2D.Double startPoint = new Point2D.Double(drawnStartX - bounds.getMinX(), drawnStartY - bounds.getMinY());
		Point2D.Double widthOffset = new Point2D.Double();
		
		//Horizontal centered
		if (centerPoint.x != startPoint.x) {
			double slope = (startPoint.y - centerPoint.y) / (startPoint.x - centerPoint.x);

			//widthOffset is a point along the line at half the text width from the center.
			widthOffset.x = (float) Math.sqrt(Math.pow(width / 2, 2) / (Math.pow(slope, 2) + 1)) * signum(startPoint.x - centerPoint.x);

			widthOffset.y = slope * widthOffset.x;
		} else {
			//If the slope is undefined, do this:
			widthOffset.x = 0;
			widthOffset.y = (float) ((width / 2) * signum(startPoint.y - centerPoint.y));
		}
		
		//Vertical centered
		Point2D.Double heightOffset = new Point2D.Double();
		// Same construction with a third of the text height, then turned by -90° to lie across the
		// line. This lifts the baseline off the stroke.
		if (centerPoint.x != startPoint.x) {
			double slope = (startPoint.y - centerPoint.y) / (startPoint.x - centerPoint.x);
			heightOffset.x = (float) Math.sqrt(Math.pow(height / 3, 2) / (Math.pow(slope, 2) + 1)) * signum(startPoint.x - centerPoint.x);
			heightOffset.y = slope * heightOffset.x;
		} else {
			heightOffset.x = 0;
			heightOffset.y = (float) ((height / 3) * signum(startPoint.y - centerPoint.y));
		}

		// Angle from the start point toward the center, used to rotate the text along the line.
		double angle = computeAngle(startPoint.x, startPoint.y, centerPoint.x, centerPoint.y);
		AffineTransform.getRotateInstance(-Math.PI / 2).transform(heightOffset, heightOffset);
		
		centerPoint.x += widthOffset.x;
		centerPoint.y += widthOffset.y;

		centerPoint.x += heightOffset.x;
		centerPoint.y += heightOffset.y;

		drawCaptionText(tws, centerPoint, angle, font, sizedFont);
	}

	/**
	 * Outputs the string for the caption text and applies a rotation matrix based on the angle between the endpoints of the line.
	 * @param tws
	 * @param centerPoint
	 * @param angle
	 * @param font
	 * @param sizedFont
	 * @throws PDFException
	 */
	private void drawCaptionText(DrawContext tws, Point2D.Double centerPoint, double angle, Font2 font, Font2 sizedFont)
			throws PDFException {
		ContentStream contentWriter = tws.getContentStream();

		contentWriter.appendOperator("q");
		// Stroke and fill are set to black inside the saved state, so the line's own colors return
		// after restoreState.
		contentWriter.writeColor("G", new float[] { 0.0f });
		contentWriter.writeColor("g", new float[] { 0.0f });

		ContentStream.TextBlock te = contentWriter.new TextBlock();
		te.fontResource = tws.addFontResource(font.getFontObject());
		te.fontSize = sizedFont.getSize();
		te.text = font.encode(getCaptionText(), false);
		
		//centerPoint needs to be in top left coordinates. 
		//Moving the point into lower left coordinates and use AffineTransform to move to top left coordinates for the matrix
		new AffineTransform(1.0, 0.0, 0.0, -1.0, 0.0, bounds.getHeight()).transform(centerPoint, centerPoint);

		AffineTransform at = AffineTransform.getTranslateInstance(centerPoint.x, centerPoint.y);
		at.rotate(-angle);
		te.transform = at;

		List l = new Vector(1);

		l.add(te);
		contentWriter.writeTextBlocks(l);

		contentWriter.appendOperator("Q");
	}

	/**
	 * Splits the segment at its center and leaves a gap for the caption. The gap reaches half the
	 * text width, plus 2, plus the stroke width to each side. With no caption the offset is zero,
	 * and the two halves meet at the center.
	 */
	private Shape buildSegment(float startX, float startY, float endX, float endY, boolean forBounds) {
		Point2D.Float centerPoint = new Point2D.Float((startX + endX) / 2, (startY + endY) / 2);
		Point2D.Float widthOffset = new Point2D.Float();

		if (caption && getCaptionText() != null) {

			double width = FontLibrary.findFont("Helvetica", 10f).getTextWidth(getCaptionText().toCharArray(), textMeasureContext);
			width = (width / 2) + 2;

			if (startX != endX) {
				float slope = (endY - startY) / (endX - startX);

				//widthOffset is a point along the line leaving room for the caption text.
				widthOffset.x = (float) Math.sqrt(Math.pow(width + getStrokeWidth(), 2) / (Math.pow(slope, 2) + 1)) * signum(endX - startX);

				widthOffset.y = slope * widthOffset.x;
			} else {
				//If the slope is undefined, do this:
				widthOffset.x = 0;
				widthOffset.y = (float) ((width + getStrokeWidth()) * signum(endY - startY));
			}
		}

		GeneralPath linePath = new GeneralPath();

		// For hit testing, a gap longer than the line leaves an empty path. For bounds, the full
		// geometry is always kept.
		if (!forBounds
				&& Math.sqrt(Math.pow(widthOffset.x * 2, 2) + Math.pow(widthOffset.y * 2, 2)) > Math.sqrt(Math.pow(startX - endX, 2) + Math.pow(startY - endY, 2))) {
			return linePath;
		}

		linePath.moveTo(startX, startY);
		linePath.lineTo(centerPoint.x - widthOffset.x, centerPoint.y - widthOffset.y);
		linePath.moveTo(centerPoint.x + widthOffset.x, centerPoint.y + widthOffset.y);
		linePath.lineTo(endX, endY);
		return linePath;
	}

	/**
	 * Returns the direction in [0, 2π). For example, (-1, 1) gives atan(-1) + π = 3π/4 and (1, -1)
	 * gives 7π/4. A zero-length line gives 0.
	 */
	private double computeAngle(double startX, double startY, double endX, double endY) {
		double width = endX - startX;
		double height = endY - startY;

		double angle = 0;

		if (width == 0) {
			if (height == 0) {
				angle = 0;
			} else if (height > 0) {
				angle = (Math.PI / 2);
			} else {
				angle = (3 * Math.PI / 2);
			}
		} else if (height == 0) {
			if (width > 0) {
				angle = 0;
			} else {
				angle = (Math.PI);
			}
		} else if (width < 0) {
			angle = Math.atan(height / width) + Math.PI;
		} else if (height < 0) {
			angle = Math.atan(height / width) + (2 * Math.PI);
		} else {
			angle = Math.atan(height / width);
		}
		return angle;
	}

	/**
	 * Draws a tick across each endpoint. It runs from a point leaderLength to one side of the
	 * endpoint to a point leaderExtend to the other side. The side is set by the sign of the
	 * leaderLength field, since the square root drops the sign of the length.
	 */
	private GeneralPath buildLeaderLines(float startX, float startY, float endX, float endY, double leaderLength, double leaderExtend) {
		Point2D.Float currentPoint = new Point2D.Float();

		if (startX != endX) {
			float slope = (endY - startY) / (endX - startX);

			currentPoint.x = (float) Math.sqrt(Math.pow(leaderLength, 2) / (Math.pow(slope, 2) + 1)) * signum(endX - startX);
			currentPoint.y = slope * currentPoint.x;
		} else {
			currentPoint.x = 0;
			currentPoint.y = (float) (leaderLength * signum(endY - startY) * signum(this.leaderLength));
		}

		Point2D transform = AffineTransform.getRotateInstance(Math.PI / 2 * signum(this.leaderLength)).transform(currentPoint, null);

		Point2D.Float originPoint = new Point2D.Float();
		if (startX != endX) {
			float slope = (endY - startY) / (endX - startX);
			originPoint.x = (float) Math.sqrt(Math.pow(leaderExtend, 2) / (Math.pow(slope, 2) + 1)) * signum(endX - startX);
			originPoint.y = slope * originPoint.x;

		} else {
			originPoint.x = 0;
			originPoint.y = (float) (leaderExtend * signum(endY - startY));
		}

		// A zero leader still turns the extension by -90°, so the extension alone is drawn.
		int multiplyFactor = signum(this.leaderLength);

		if (multiplyFactor == 0) {
			multiplyFactor = 1;
		}

		Point2D transform2 = AffineTransform.getRotateInstance(-Math.PI / 2 * multiplyFactor).transform(originPoint, null);
		GeneralPath leaderLines = new GeneralPath();
		leaderLines.moveTo((float) transform.getX() + startX, (float) transform.getY() + startY);
		leaderLines.lineTo((float) transform2.getX() + startX, (float) transform2.getY() + startY);
		leaderLines.moveTo((float) transform.getX() + endX, (float) transform.getY() + endY);
		leaderLines.lineTo((float) transform2.getX() + endX, (float) transform2.getY() + endY);
		return leaderLines;
	}

	/**
	 * Move this annotation by the given offset. Updates the start/end X/Y, updates the bounds, and updates the line points dictionary entry
	 * @param offsetX
	 *            number of points to move along the x axis
	 * @param offsetY
	 *            number of points to move along the y axis
	 */
	@Override
	public void translate(double offsetX, double offsetY) {
		// The base class moves its own state first; the endpoints then move by the same offset.
		super.translate(offsetX, offsetY);
		startX += offsetX;
		endX += offsetX;
		startY += offsetY;
		endY += offsetY;
		updateBounds();
		updateLinePoints();
	}

	@Override
	public void updateBounds() {
		// Geometry is built relative to the top-left of the two endpoints. This call also
		// refreshes the drawn points and the shapes drawContent uses.
		double newX = Math.min(startX, endX);
		double newY = Math.min(startY, endY);

		Shape shape = buildShape(newX, newY, true);
		Rectangle2D bounds = shape.getBounds2D();

		// Pad the bounds so the border stroke fits inside them
		double strokeWidth2 = 2 * getStrokeWidth();
		setBounds(newX + bounds.getX() - strokeWidth2, newY + bounds.getY() - strokeWidth2, bounds.getWidth() + 2 * strokeWidth2, bounds.getHeight()
				+ 2 * strokeWidth2);

		// the text may need to be updated to reflect new size
		if (isDimension()) {
			updateDimensionText();
		}
	}

	/**
	 * Drawn from the appearance stream when there is one, else its segment, line ends and leader
	 * lines are stroked, as the other shapes draw their outline.
	 */
	@Override
	public void drawAppearance(Graphics2D g) {
		drawOutline(g, buildShape(bounds.getMinX(), bounds.getMinY(), false), false);
	}

	@Override
	public void updateHitShape() {
		// The hit shape is kept relative to the bounds origin.
		hitShape = buildShape(bounds.getMinX(), bounds.getMinY(), false);
	}

	/**
	 * The line's start (x1, y1) and end (x2, y2), as getStartX, getStartY, getEndX and getEndY.
	 */
	public double getX1() {
		return getStartX();
	}

	public double getY1() {
		return getStartY();
	}

	public double getX2() {
		return getEndX();
	}

	public double getY2() {
		return getEndY();
	}

	public void setEndPoints(double x1, double x2, double y1, double y2) {
		setCoordinates(x1, x2, y1, y2);
	}

	/**
	 * The line endings, the first and second names of the LE entry.
	 */
	public void setStartLineEnding(String name) {
		setHeadStyleByName(name);
	}

	public void setEndLineEnding(String name) {
		setTailStyleByName(name);
	}

	/**
	 * The Cap entry: whether the contents are drawn as a caption on the line.
	 */
	public void setShowCaption(boolean show) {
		setCaption(show);
	}

	@Override
	public String getLineType() {
		return lineType;
	}

	@Override
	public boolean isArrow() {
		return arrow;
	}

	@Override
	public boolean isDimension() {
		return dimension;
	}

	/** 
	 * Returns true if there should be a caption drawn when the annotation is drawn.
	 */
	public boolean isCaption() {
		return caption;
	}

	/**
	 * Set whether there should be a caption drawn or not. The text drawn for the caption is the contents of the annotation.
	 * @param caption
	 */
	public void setCaption(boolean caption) {
		this.caption = caption;
		if (dictionary != null)
			dictionary.put("Cap", new PdfBoolean(caption));
	}

	@Override
	protected XmlElement buildXfdf() throws PDFException {
		XmlElement props = new XmlElement("line");

		// Read back from "L", so the exported points are in PDF coordinates. "L" holds four
		// entries once updateLinePoints has run.
		PdfArray array = (PdfArray) dictionary.get("L");
		props.setAttribute("start", XfdfUtil.NUMBER_FORMAT.format(ColorUtil.toDouble(array.get(0))) + "," + XfdfUtil.NUMBER_FORMAT.format(ColorUtil.toDouble(array.get(1))));
		props.setAttribute("end", XfdfUtil.NUMBER_FORMAT.format(ColorUtil.toDouble(array.get(2))) + "," + XfdfUtil.NUMBER_FORMAT.format(ColorUtil.toDouble(array.get(3))));
		props.setAttribute("head", getHeadName());
		props.setAttribute("tail", getTailName());
		props.setAttribute("caption", "no");

		if (caption)
			props.setAttribute("caption", "yes");

		if (interiorColor != null) {
			XfdfUtil.setColorAttribute(props, "interior-color", interiorColor);
		}
		
		if (isArrow()) {
			props.setAttribute("IT", "LineArrow");
		} else if (isDimension()) {
			props.setAttribute("IT", "LineDimension");
			props.setAttribute("leaderLength", new Double(leaderLength));
			props.setAttribute("leaderExtend", new Double(leaderExtend));
		}
		
		return props;
	}

	private void updateDimensionText() {
		// Each axis is scaled before the distance is taken, so unequal x and y scales give a true
		// scaled length.
		measuredLength = Point2D.distance(startX * getScaleX(), startY * getScaleY(), endX * getScaleX(), endY * getScaleY());
		
		Vector lookupTable = getMeasureTable();
		if (lookupTable != null && lookupTable.size() > 0) {
			// Contents become "upper text" + "\n" + measurement, which getUpperText and
			// getCaptionText split again. This runs only when a measure table with entries exists.
			StringBuilder builder = new StringBuilder(ColorUtil.isEmpty((Object) getUpperText()) ? "" : getUpperText() + "\n");
			builder.append(formatMeasurement(measuredLength, lookupTable));

			setContents(builder.toString());
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void finishRead(PdfDictionary annotDict, ParseContext ac, Destinations destinations, double pageHeight) throws PDFException {
		super.finishRead(annotDict, ac, destinations, pageHeight);

		// Bounds are rebuilt only without an appearance stream, so an existing appearance keeps
		// the bounds read from the file.
		if (getAppearance() == null) {
			updateBounds();
		}
	}

	@Override
	public void setPageHeight(double height) {
		// "L" is rewritten against the new height.
		if (height != pageHeight) {
			super.setPageHeight(height);

			PdfArray array = new PdfArray();
			array.add(new PdfNumber(getStartX()));
			array.add(new PdfNumber(height - getStartY()));
			array.add(new PdfNumber(getEndX()));
			array.add(new PdfNumber(height - getEndY()));
			dictionary.put("L", array);

			if (getLeaderLength() != 0 || getLeaderExtend() != 0) {
				dictionary.put("LL", new PdfNumber(getLeaderLength()));
				dictionary.put("LLE", new PdfNumber(getLeaderExtend()));
			}
		}
	}

	/**
	 * Store a line annotation in a dictionary based on the given properties
	 * @param props
	 *            the properties to store in the given dictionary
	 * @param lineDict
	 *            the dictionary that receives the properties
	 * @throws PDFException
	 */
	protected static void readXfdf(XmlElement props, PdfDictionary lineDict) throws PDFException {
		// XFDF points are already in PDF coordinates and are stored without a flip. When start or
		// end is missing, "rect" is used instead.
		lineDict.put("Subtype", new PdfName("Line"));

		Point2D start = XfdfUtil.parsePoint(props.getAttribute("start"));
		Point2D end = XfdfUtil.parsePoint(props.getAttribute("end"));

		PdfArray array;
		if (start != null && end != null) {
			array = new PdfArray();
			array.add(new PdfNumber(start.getX()));
			array.add(new PdfNumber(start.getY()));
			array.add(new PdfNumber(end.getX()));
			array.add(new PdfNumber(end.getY()));
			lineDict.put("L", array);
		} else {
			lineDict.put("L", XfdfUtil.parseRect(props.getAttribute("rect")));
		}

		String head = props.getAttribute("head");
		String tail = props.getAttribute("tail");

		// A missing head or tail is written as "None", so "LE" always holds two names.
		if (head != null || tail != null) {
			array = new PdfArray();

			if (head != null) {
				array.add(new PdfName(head));
			} else {
				array.add(new PdfName("None"));
			}

			if (tail != null) {
				array.add(new PdfName(tail));
			} else {
				array.add(new PdfName("None"));
			}

			lineDict.put("LE", array);
		}

		String it = props.getAttribute("IT");
		if (ColorUtil.isEqual((Object) it, (Object) "LineArrow")) {
			lineDict.put("IT", new PdfName("LineArrow"));
		} else if (ColorUtil.isEqual((Object) it, (Object) "LineDimension")) {
			lineDict.put("IT", new PdfName("LineDimension"));
			double leaderExtend = props.getDoubleAttribute("leaderExtend");
			lineDict.put("LLE", new PdfNumber(leaderExtend));
			double leaderLength = props.getDoubleAttribute("leaderLength");
			lineDict.put("LL", new PdfNumber(leaderLength));
		}

		// A bad caption value is logged and the rest of the properties are still stored.
		try {
			boolean caption = props.getBoolean("caption", "yes", "no", false);
			lineDict.put("Cap", new PdfBoolean(caption));
		} catch (Throwable t) {
			Logger.error(t);
		}

		if (props.getAttribute("interior-color") != null) {
			lineDict.put("IC", XfdfUtil.parseColor(props.getAttribute("interior-color")));
		}
	}

	@Override
	public final String getDisplayName() {
		if (isDimension()) {
			return PdfMessages.bundle.getString("Distance");
		}

		if (isArrow()) {
			return PdfMessages.bundle.getString("Arrow");
		}

		return PdfMessages.bundle.getString("Line");
	}

	/** {@inheritDoc} */
	@Override
	public void setStrokeWidth(double sw) {
		super.setStrokeWidth(sw);
		updateBounds();
	}

	/** {@inheritDoc} */
	@Override
	public void setStroke(BasicStroke stroke) {
		super.setStroke(stroke);
		updateBounds();
	}

	@Override
	public Vector<LineStyles.Style> getLineStyles() {
		return lineStyles;
	}

	@Override
	public String getTypeLabel() {
		if (lineType != null) {
			return lineType;
		}
		return super.getTypeLabel();
	}

	public String getUpperText() {

		// Returns everything before the last line break. '\n' is checked before '\r'. For
		// "Label\n12 in" this returns "Label".
		if (isDimension() && getContents() != null) {

			if (getContents().indexOf('\n') != -1) {
				return getContents().substring(0, getContents().lastIndexOf('\n'));
			} else if (getContents().indexOf('\r') != -1) {
				return getContents().substring(0, getContents().lastIndexOf('\r'));
			}
		}
		return "";
	}

	public String getCaptionText() {
		if (isDimension() && getContents() != null) {
			// Returns the text after the last line break, e.g. "12 in". When contents end with the
			// break, or the line is not a dimension line, the whole contents are returned.
			if (getContents().indexOf('\n') != -1 && getContents().length() > getContents().lastIndexOf('\n') + 1) {
				return getContents().substring(getContents().lastIndexOf('\n') + 1);
			} else if (getContents().indexOf('\r') != -1 && getContents().length() > getContents().lastIndexOf('\r') + 1) {
				return getContents().substring(getContents().lastIndexOf('\r') + 1);
			}
		}
		return getContents();
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	public Date getCreationDate() {
		return creationDate;
	}

	@Override
	protected void readProperties(PdfDictionary aDict, ParseContext ac, Destinations destinations, double pageHeight) throws PDFException {
		PdfObject leValue = aDict.get("LE");
		if (leValue != null && leValue instanceof PdfArray) {
			int[] ends = parseLineEnds((PdfArray) leValue);
			headStyle = ends[0];
			tailStyle = ends[1];
		}

		Color ic = ColorUtil.toColor((PdfArray) aDict.get("IC"));
		if (ic != null) {
			interiorColor = ic;
		}

		leaderLength = ColorUtil.toDouble(aDict.get("LL"));
		leaderExtend = ColorUtil.toDouble(aDict.get("LLE"));
		caption = ColorUtil.toBoolean(aDict.get("Cap"), false);
		
		super.readProperties(aDict, ac, destinations, pageHeight);
	}


	@Override
	public void applyTransform(AffineTransform at, double pageHeight) {
		// Both endpoints are transformed and "L" is rewritten. The hit shape is rebuilt after the
		// base transform so it is measured from the bounds as they stand then.
		Point2D p = new Point2D.Double(startX, startY);
		transformPoint(at, p, pageHeight);
		startX = p.getX();
		startY = p.getY();
		
		p = new Point2D.Double(endX, endY);
		transformPoint(at, p, pageHeight);
		endX = p.getX();
		endY = p.getY();
		
		updateLinePoints();
		super.applyTransform(at, pageHeight);
		updateHitShape();
	}
}
