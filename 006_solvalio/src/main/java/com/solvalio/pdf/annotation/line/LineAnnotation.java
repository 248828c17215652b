/*
 * Models a PDF line annotation (endpoints, end markers, leader lines and an optional caption) and
 * keeps its fields in step with the annotation dictionary's L, LE, LL, LLE, Cap and IT entries.
 * Setters change a field and then call updateBounds, which builds the path through createShape and
 * sets the padded bounding box. updateShape builds the same path relative to the page bounds for
 * paint, which draws either the stored appearance or that path with filled markers and a rotated
 * caption. parseFromDict reads the annotation from a dictionary, and createXmlElement and
 * fillDictFromXml map it to and from an XML element.
 */
package com.solvalio.pdf.annotation.line;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.Line;
import com.solvalio.pdf.annotation.textedit.LineEditor;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.Messages;
import com.solvalio.render.event.EventContext;
import com.solvalio.render.font.FontMetrics;
import com.solvalio.render.font.FontRegistry;
import com.solvalio.render.graphics.GraphicsAdapter;
import com.solvalio.render.page.FieldContext;
import com.solvalio.render.page.FontState;
import com.solvalio.render.page.RenderContext;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

/**
 * Provides support for line and arrow line annotations.
 */
public class LineAnnotation extends StrokeModel implements Line {

	/**
	 * Endpoints in page space with y growing downward; the L entry stores them as pageHeight minus
	 * y.
	 */
	private double startX, endX, startY, endY;
	/**
	 * Endpoints after the leader offset, as set by the latest createShape call; drawCaption
	 * centres the caption on these, not on the raw endpoints.
	 */
	private double shapeStartX, shapeEndX, shapeStartY, shapeEndY;
	
	/**
	 * Indices into styleNames: 1 draws a square, 2 a circle, 3 a diamond, 4 an open arrow and 5 a
	 * closed arrow; any other value draws no marker.
	 */
	private int tailStyle, headStyle;
	
	private double leaderLength = 0, leaderExtension = 0; // Distances are in PDF coordinates.
	
	private String intent;
	
	private boolean arrowLine;
	private boolean dimensionLine;
	
	private boolean caption;
		
	/**
	 * Marker outlines that paint fills when a fill colour is set; createShape resets them to null
	 * each time it runs.
	 */
	private Shape headShape, tailShape;
	
	/**
	 * Create a LineAnnotation from its start and end points.
	 */
	public LineAnnotation(String author, double startX, double startY, double endX, double endY, String intent) {
		// A width of 0 is passed through to the superclass constructor unchanged.
		this(author, startX, startY, endX, endY, intent, 0);
	}
	
	/**
	 * Create a LineAnnotation from its start and end points and a border width.
	 */
	public LineAnnotation(String author, double startX, double startY, double endX, double endY, String intent, double width) {
		super(width);
		this.contents = author;
		this.startX = startX;
		this.endX = endX;
		this.startY = startY;
		this.endY = endY;
		// The L entry is written before applyIntent, and updateBounds runs last so that the leader
		// defaults a dimension line receives are already included in the bounds and the
		// appearance.
		updateLineCoordinates();
		applyIntent(intent);
		updateBounds();
	}

	@Override
	public FieldModel createCopy() {
		// Starts from a line with the same endpoints and intent, lets copyStateTo carry over the
		// rest of the state, then copies the leader values.
		LineAnnotation copy = new LineAnnotation(null, getStartX(), getStartY(), getEndX(), getEndY(), getIntent());
		copyStateTo(copy);
		// leaderExtension is assigned directly before setLeaderLength so that the
		// updateLeaderEntries call inside setLeaderLength writes both LL and LLE and the bounds
		// are recomputed with both values.
		copy.leaderExtension = leaderExtension;
		copy.setLeaderLength(leaderLength);
		return copy;
	}
	
	@Override
	public FieldModel cloneAnnotation() {
		LineAnnotation clone = (LineAnnotation) super.cloneAnnotation();
		// Copying through the setters, rather than the fields, also rewrites the clone's Cap and
		// LE dictionary entries.
		clone.setCaption(hasCaption());
		clone.setTailStyle(getTailStyle());
		clone.setHeadStyle(getHeadStyle());
		return clone;
	}
	
	@Override
	public void copyStateTo(FieldModel target) {
		super.copyStateTo(target);
		// The cast requires the target to be a LineAnnotation; any other FieldModel throws
		// ClassCastException.
		LineAnnotation lineTarget = (LineAnnotation) target;
		lineTarget.setHeadStyle(getHeadStyle());
		lineTarget.setTailStyle(getTailStyle());
		lineTarget.setCaption(hasCaption());
	}
	
	/**
	 * Resets both intent flags first so that only the intent passed in counts; a null intent
	 * leaves a plain line and writes no IT entry.
	 */
	private void applyIntent(String intent) {
		this.intent = intent;
		this.arrowLine = false;
		this.dimensionLine = false;
		
		if (intent != null) {
			dictionary.set("IT", new PdfName(intent)); //$NON-NLS-1$
			
			if (ColorUtil.isEqual(intent, "LineArrow")) { //$NON-NLS-1$
				arrowLine = true;
			} else if (ColorUtil.isEqual(intent, "LineDimension")) { //$NON-NLS-1$
				dimensionLine = true;
				// Dimension lines start with a leader of 15 and an extension of 5 in PDF units;
				// both are written to LL and LLE before the measurement is set up.
				leaderLength = 15.0;
				leaderExtension = 5.0;
				
				updateLeaderEntries();
				initMeasurement();
			}
		}
	}
	
	@Override
	public String getSubtypeName() {
		return "Line"; //$NON-NLS-1$
	}

	public double getStartX() {
		return startX;
	}

	public double getEndX() {
		return endX;
	}

	public double getStartY() {
		return startY;
	}

	public double getEndY() {
		return endY;
	}
	
	public double getShapeStartX() {
		return shapeStartX;
	}

	public double getShapeEndX() {
		return shapeEndX;
	}

	public double getShapeStartY() {
		return shapeStartY;
	}

	public double getShapeEndY() {
		return shapeEndY;
	}

	public double getLeaderLength() {
		return leaderLength;
	}
	
	public double getLeaderExtension() {
		return leaderExtension;
	}
	
	@Override
	public JComponent createView(Point2D absolutePageOrigin, EventContext context)	{
    	return new LineEditor(this, absolutePageOrigin, context);
  	}
	
	public void setStartX(double startX) {
		// Each coordinate setter does nothing when the value is unchanged; otherwise it
		// invalidates the view and refreshes both the bounds and the L entry.
		if (startX != this.startX) {
			this.startX = startX;
			invalidate();
			updateBounds();
			updateLineCoordinates();
		}
	}

	public void setEndX(double endX) {
		if (endX != this.endX) {
			this.endX = endX;
			invalidate();
			updateBounds();
			updateLineCoordinates();
		}
	}

	public void setStartY(double startY) {
		if (startY != this.startY) {
			this.startY = startY;
			invalidate();
			updateBounds();
			updateLineCoordinates();
		}
	}

	public void setEndY(double endY) {
		if (endY != this.endY) {
			this.endY = endY;
			invalidate();
			updateLineCoordinates();
			updateBounds();
		}
	}
	
	/**
	 * Reuses an existing L array that has at least four entries, or else replaces it. Y is flipped
	 * against pageHeight: with pageHeight 792 and startY 100, the stored value is 692.
	 */
	private void updateLineCoordinates() {
		if (dictionary != null) {
			try {
				PdfArray coords = (PdfArray)dictionary.get("L"); //$NON-NLS-1$
				if (coords == null || coords.size() < 4) {
					coords = new PdfArray();
					coords.add(new PdfNumber(startX));
					coords.add(new PdfNumber(pageHeight - startY));
					coords.add(new PdfNumber(endX));
					coords.add(new PdfNumber(pageHeight - endY));
					dictionary.set("L", coords); //$NON-NLS-1$
				} else {
					coords.set(0, new PdfNumber(startX));
					coords.set(1, new PdfNumber(pageHeight - startY));
					coords.set(2, new PdfNumber(endX));
					coords.set(3, new PdfNumber(pageHeight - endY));
				}
			} catch (PDFException e) {
				Logger.logError(e);
			}
		}
	}
	
	public void setLeaderLength(double leaderLength) {
		this.leaderLength = leaderLength;
		updateLeaderEntries();
		updateBounds();
	}
	
	private void updateLeaderEntries() {
		// Nothing is written while both leader values are zero, so plain lines carry no LL or LLE
		// entries.
		if (dictionary != null && (leaderLength != 0 || leaderExtension != 0)) {
			dictionary.set("LL", new PdfNumber(getLeaderLength())); //$NON-NLS-1$
			dictionary.set("LLE", new PdfNumber(getLeaderExtension())); //$NON-NLS-1$
		}
	}

	public int getTailStyle() {
		return tailStyle;
	}

	public void setTailStyle(int tailStyle) {
		// The LE array always holds both names, head first and tail second, so changing either
		// style rebuilds the whole array.
		this.tailStyle = tailStyle;
		updateBounds();
		if (dictionary != null) {
			PdfArray le = new PdfArray();
			le.add(new PdfName(getHeadName()));
			le.add(new PdfName(getTailName()));
			dictionary.set("LE", le); //$NON-NLS-1$	
		}
	}

	public int getHeadStyle() {
		return headStyle;
	}

	public void setHeadStyle(int headStyle) {
		this.headStyle = headStyle;
		updateBounds();
		if (dictionary != null) {
			PdfArray le = new PdfArray();
			le.add(new PdfName(getHeadName()));
			le.add(new PdfName(getTailName()));
			dictionary.set("LE", le); //$NON-NLS-1$	
		}
	}
	
	/**
	 * Matches names against styleNames without regard to case and uses the first match; a name
	 * that matches nothing, null included, falls back to style 0.
	 */
	public void setTailStyleByName(String tailStyle) {
		for (int i = 0; i < styleNames.length; ++i) {
			if (styleNames[i].equalsIgnoreCase(tailStyle)) {
				setTailStyle(i);
				return;
			}
		}
		
		// Didn't find the name, set it to default no style.
		setTailStyle(0);
	}
	
	public void setHeadStyleByName(String headStyle) {
		for (int i = 0; i < styleNames.length; ++i) {
			if (styleNames[i].equalsIgnoreCase(headStyle)) {
				setHeadStyle(i);
				return;
			}
		}
		
		// Didn't find the name, set it to default no style.
		setHeadStyle(0);
	}
	
	public String getTailName() {
		// The style index must lie inside styleNames, or the lookup throws
		// ArrayIndexOutOfBoundsException.
		return styleNames[tailStyle];
	}
	
	public String getHeadName() {
		return styleNames[headStyle];
	}
	
	/**
	 * Works relative to (originX, originY), and its side effects set shapeStart/shapeEnd and
	 * headShape/tailShape. A zero-length line returns an empty path and leaves all of these
	 * untouched.
	 */
	private Shape createShape(double originX, double originY) {
		float xStart = (float)(startX - originX);
		float xEnd   = (float)(endX - originX);
		float yStart = (float)(startY - originY);
		float yEnd   = (float)(endY - originY);

		GeneralPath path = new GeneralPath();
		if (xStart == xEnd && yStart == yEnd) {
			return path; // Degenerate line, nothing to draw.
		}
		
		if (leaderLength != 0.0) {
			// The angle lies in [0, 2π). Both endpoints move by leaderLength along (sin θ, -cos
			// θ), at right angles to the line. For a left-to-right horizontal line (θ = 0) with a
			// leader of 15, y drops by 15, which lifts the line on screen.
			float angle = (float)computeAngle(xStart, yStart, xEnd, yEnd);

			xStart += (float)(leaderLength * Math.sin(angle));
			yStart -= (float)(leaderLength * Math.cos(angle));
			xEnd += (float)(leaderLength * Math.sin(angle));
			yEnd -= (float)(leaderLength * Math.cos(angle));
		}
		
		shapeStartX = xStart + originX;
		shapeStartY = yStart + originY;
		shapeEndX = xEnd + originX;
		shapeEndY = yEnd + originY;
		
		// Line
		path.append(createGapLine(xStart, yStart, xEnd, yEnd), false);
		headShape = null;
		tailShape = null;
		
		if (tailStyle != 0 || headStyle != 0) {
			// Each end is sized from its own style; getMarkerSize is called again with tailStyle
			// before the tail is drawn.
			double markerSize = getMarkerSize(headStyle);

			if (headStyle == 1) {
				Shape square = new Rectangle2D.Double(xStart - markerSize / 2, yStart - markerSize / 2, markerSize, markerSize); 
				path.append(square, false);
				headShape = square;
			} else if (headStyle == 2) {
				// A full 360-degree arc with CHORD closure gives a closed circle of diameter
				// markerSize centred on the endpoint.
				Shape circle = new Arc2D.Double(xStart - markerSize / 2, yStart - markerSize / 2, markerSize, markerSize, 0, 360, Arc2D.CHORD); 
				path.append(circle, false);
				headShape = circle;
			} else if (headStyle == 3) {
				// The diamond's corners sit half a marker size left, above, right and below the
				// endpoint.
				float mptr = (float)(markerSize / 2.0);
				GeneralPath diamond = new GeneralPath();
				diamond.moveTo(xStart - mptr, yStart);
				diamond.lineTo(xStart, yStart - mptr);
				diamond.lineTo(xStart + mptr, yStart);
				diamond.lineTo(xStart, yStart + mptr);
				diamond.lineTo(xStart - mptr, yStart);
				diamond.closePath();
				
				path.append(diamond, false);
				headShape = diamond;
			} else if (headStyle == 4) {
				GeneralPath arrow = createArrowHead(xStart, yStart, xEnd, yEnd, false);
				path.append(arrow, false);
			} else if (headStyle == 5) {
				GeneralPath arrow = createArrowHead(xStart, yStart, xEnd, yEnd, true);
				path.append(arrow, false);
				headShape = arrow;
			} 

			markerSize = getMarkerSize(tailStyle);
			if (tailStyle == 1) {
				Shape square = new Rectangle2D.Double(xEnd - markerSize / 2, yEnd - markerSize / 2, markerSize, markerSize); 
				path.append(square, false);
				tailShape = square;
			} else if (tailStyle == 2) {
				Shape circle = new Arc2D.Double(xEnd - markerSize / 2, yEnd - markerSize / 2, markerSize, markerSize, 0, 360, Arc2D.CHORD); 
				path.append(circle, false);
				tailShape = circle;
			} else if (tailStyle == 3) {
				float mptr = (float)(markerSize / 2.0);
				GeneralPath diamond = new GeneralPath();
				diamond.moveTo(xEnd - mptr, yEnd);
				diamond.lineTo(xEnd, yEnd - mptr);
				diamond.lineTo(xEnd + mptr, yEnd);
				diamond.lineTo(xEnd, yEnd + mptr);
				diamond.lineTo(xEnd - mptr, yEnd);
				diamond.closePath();
				
				path.append(diamond, false);
				tailShape = diamond;
			} else if (tailStyle == 4) {
				// For the tail, the arguments are reversed so that the arrow points at the end
				// point and its barbs lean back toward the start.
				GeneralPath arrow = createArrowHead(xEnd, yEnd, xStart, yStart, false);
				path.append(arrow, false);
			} else if (tailStyle == 5) {
				GeneralPath arrow = createArrowHead(xEnd, yEnd, xStart, yStart, true);
				path.append(arrow, false);
				tailShape = arrow;
			}
		}
			
		// Create the leader section.
		if (leaderLength != 0.0 || leaderExtension != 0) {
			path.append(createLeaderPath(xStart, yStart, xEnd, yEnd, leaderLength, leaderExtension), false);
		}

		return path;
	}
	
	@Override
	public void paint(Graphics g, boolean showSelection) {
		Graphics2D g2d = (Graphics2D)g;		
		// Use appearance and none of the other stuff below
		if (getAppearance() != null) {
			paintAppearance(g2d);
		} else {
			// getOpacity is used as the alpha of a SRC_OVER composite, so a value of 1 draws fully
			// opaque.
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getOpacity()));
			g2d.setColor(getColor());
			g2d.setStroke(getStroke());
			
			// This is the shape field built by updateShape against the page bounds, not the local
			// path that updateBounds builds.
			g2d.draw(shape);
			
			if (getFillColor() != null) {
				if (headShape != null) {
					g2d.setColor(getFillColor());
					// Each marker is filled and then outlined again in the line colour, so the
					// fill does not cover its border.
					g2d.fill(headShape);
					g2d.setColor(getColor());
					g2d.draw(headShape);
				}
				if (tailShape != null) {
					g2d.setColor(getFillColor());
					g2d.fill(tailShape);
					g2d.setColor(getColor());
					g2d.draw(tailShape);
				}
			}
			
			if (caption && getText() != null) {
				// drawCaption translates, rotates and flips the graphics, so the prior transform
				// is restored to keep later drawing unaffected.
				AffineTransform priorTransform = g2d.getTransform();
				drawCaption(g2d);
				g2d.setTransform(priorTransform);
			}

			g2d.setColor(getColor());
		}
	}
	
	private void drawCaption(Graphics2D g) {
		// Measures the caption with the default metrics and shared font state, the same ones
		// createGapLine uses to size the gap, so the text fits the gap.
		FontMetrics fm = FontRegistry.getDefaultMetrics();
		double tw = fm.getWidth(getText().toCharArray(), fontContext);
		double th = fm.getHeight();

		// Determine where to paint the string. In general, we just have to calculate coordinates so that
		// the text is "on" the line. For now, I am ignoring the affect of rotation on the size of the bounding
		// area.
	
		// First get the difference in x and y offset from the midpoint to the first point (start x,y)
		Point2D.Double offset = new Point2D.Double((shapeStartX + shapeEndX) / 2 - pageBounds.getMinX(), (shapeStartY + shapeEndY) / 2 - pageBounds.getMinY());
		Point2D.Double p1 = new Point2D.Double(shapeStartX - pageBounds.getMinX(), shapeStartY - pageBounds.getMinY());
		
		// Since I'll be shifting the text string, I assume the text coordinate origin is in the center and not at
		// the baseline. So, we need to shift the text coordinate to the center (left to right) by half the text width
		Point2D.Double textOffset = new Point2D.Double();
		if (offset.x != p1.x) {
			// The line is sloped...
			double m1 = (p1.y - offset.y) / (p1.x - offset.x); // calculate the slope of the line.
			// This is a vector of length half the text width, pointing from the midpoint toward
			// the start point. sqrt(d²/(m²+1)) is the x-component of a length d along slope m, and
			// the sign picks the side of the start.
			textOffset.x = (float)Math.sqrt(Math.pow(tw/2,2)/(Math.pow(m1,2) + 1)) * signum(p1.x - offset.x);
			textOffset.y = m1 * textOffset.x;
		} else {
			// Vertical line (undefined slope)
			textOffset.x = 0;
			textOffset.y = (float)(tw/2 * signum(p1.y - offset.y));
		}
		
		// Next we move the text one third of the font height away from the line. We will rotate that offset so that it is
		// perpendicular to the line. Then shift the text up to it along that rotated line.
		Point2D.Double textYOffset = new Point2D.Double();
		if (offset.x != p1.x) {
			// The line is sloped, we can use an easy algorithm
			double m2 = (p1.y - offset.y) / (p1.x - offset.x); // Calculate the slope
			// Builds the same kind of vector with length one third of the font height; the -π/2
			// rotation below then turns it at right angles to the line to lift the text off it.
			textYOffset.x = (float)Math.sqrt(Math.pow(th/3,2)/(Math.pow(m2,2) + 1)) * signum(p1.x - offset.x);
			textYOffset.y = m2 * textYOffset.x;
		} else {
			// Vertical line (undefined slope)
			textYOffset.x = 0;
			textYOffset.y = (float)(th/3 * signum(p1.y - offset.y));
		}
		// The text is drawn along the direction from the start point to the midpoint. Starting it
		// half a width toward the start point therefore centres it on the midpoint.
		double lineTheta = computeAngle(p1.x, p1.y, offset.x, offset.y);
		// So far we were rotating as if the coordinate space had the origin at the top, now we're going to rotate around that origin
		// rotating by pi/2 and rotating the text again will give us the desired result.
		AffineTransform at = AffineTransform.getRotateInstance(-Math.PI/2);
		Point2D.Double rotatedTextYOffset = new Point2D.Double();
		at.transform(textYOffset, rotatedTextYOffset);
		textYOffset = rotatedTextYOffset;

		offset.x += textOffset.x;
		offset.y += textOffset.y;
		offset.x += textYOffset.x;
		offset.y += textYOffset.y;
		
		// Now we're ready to paint the string
		g.translate(offset.x, offset.y);
		g.rotate(lineTheta);
		// The y-flip turns the glyphs right way up for the font drawing routine under the current
		// transform.
		g.scale(1, -1);
		fm.drawString(getText().toCharArray(), new GraphicsAdapter(g), fontContext, BASIC_STROKE, BASE_TRANSFORM);
	}
	
	
	/**
	 * Create a path from the current line that has a gap in the middle. This will ensure the caption is easy to read.
	 */
	private Shape createGapLine(float xStart, float yStart, float xEnd, float yEnd) {
		// Without a caption the offset stays zero, so the two segments meet at the midpoint and
		// form a continuous line.
		Point2D.Float mid = new Point2D.Float((xStart + xEnd) / 2.0f, (yStart + yEnd) / 2.0f);
		Point2D.Float offset = new Point2D.Float();
		if (caption && getText() != null) {

			// The gap reaches half the text width plus a small margin to each side of the midpoint.
			double tw = FontRegistry.getDefaultMetrics().getWidth(getText().toCharArray(), fontContext);
			tw /= 2.0;
			// Half the text width plus 2 is the gap on each side of the midpoint before the border
			// width is added. With a text width of 40 and a border of 1, a line from x=0 to x=100
			// breaks from 27 to 73.
			tw += 2.0;
			
			if (xStart != xEnd) {
				float m1 = (yEnd - yStart) / (xEnd - xStart); // calculate the slope of the line.
				offset.x = (float)Math.sqrt(Math.pow(tw + getBorderWidth(),2)/(Math.pow(m1, 2) + 1)) * signum(xEnd - xStart);
				offset.y = m1 * offset.x;
			} else {
				// Vertical line (undefined slope)
				offset.x = 0;
				offset.y = (float)((tw + getBorderWidth()) * signum(yEnd - yStart));
			}
		}
		
		GeneralPath path = new GeneralPath();
		path.moveTo(xStart, yStart);
		path.lineTo(mid.x - offset.x, mid.y - offset.y);
		path.moveTo(mid.x + offset.x, mid.y + offset.y);
		path.lineTo(xEnd, yEnd);
		
		return path;
	}
	
	/**
	 * Compute the angle from (x1, y1) to (x2, y2)
	 */
	private double computeAngle(double x1, double y1, double x2, double y2) {
		// Returns the direction angle in [0, 2π) with y growing downward. atan is corrected by
		// quadrant: dx=-1, dy=-1 gives π/4+π = 5π/4, and dx=1, dy=-1 gives -π/4+2π = 7π/4.
		// Coincident points give 0.
		double theta = 0;
		double dx = x2 - x1;
		double dy = y2 - y1;
		if (dx == 0) {	// Vertical Line
			if (dy == 0) {
				theta = 0;
			} else {
				if (dy > 0) {
					theta = Math.PI/2;
				} else {
					theta = 3*Math.PI/2;
				}
			}
		} else if (dy == 0) {	// Horizontal Line
			if (dx > 0) {
				theta = 0;
			} else {
				theta = Math.PI;
			}
		} else {
			if (dx < 0) {
				theta = Math.atan(dy/dx) + Math.PI;
			} else if (dy < 0) {
				theta = Math.atan(dy/dx) + 2*Math.PI;
			} else {
				theta = Math.atan(dy/dx);
			}
		}
		return theta;
	}

	private GeneralPath createArrowHead(float xHead, float yHead, float fromX, float fromY, boolean closed) {
		
		// Create a path that is an arrow head in the desired location
		Point2D.Float p1 = new Point2D.Float();
		if (xHead != fromX) {
			float m1 = (yHead - fromY) / (xHead - fromX); // calculate a slope
			// p1 has length 10 times the border width and points from the head back toward the
			// from point. With a border of 1, a head at (0,0) and from at (100,0), p1 is (10,0).
			p1.x = (float)Math.sqrt(Math.pow(10*getBorderWidth(),2)/(Math.pow(m1, 2) + 1)) * signum(fromX - xHead);
			p1.y = m1 * p1.x;
		} else {
			p1.x = 0;
			p1.y = (float)(10*getBorderWidth() * signum(fromY - yHead));
		}
		
		// Rotating p1 by ±30 degrees gives the two barb tips; in the example they are about (8.66,
		// 5) and (8.66, -5) relative to the head.
		Point2D touch1 = AffineTransform.getRotateInstance(Math.PI/6).transform(p1, null);
		Point2D touch2 = AffineTransform.getRotateInstance(-Math.PI/6).transform(p1, null);
		
		GeneralPath path = new GeneralPath();
		// The closed form is a triangle that a caller can fill; the open form is a V made of two
		// barbs meeting at the head.
		if (closed) {
			path.moveTo(xHead, yHead);
			path.lineTo((float)touch1.getX() + xHead, (float)touch1.getY() + yHead);
			path.lineTo((float)touch2.getX() + xHead, (float)touch2.getY() + yHead);
			path.lineTo(xHead, yHead);
			path.closePath();	
		} else {
			path.moveTo((float)touch1.getX() + xHead, (float)touch1.getY() + yHead);
			path.lineTo(xHead, yHead);
			path.lineTo((float)touch2.getX() + xHead, (float)touch2.getY() + yHead);
		}
		return path;
	}
	private GeneralPath createLeaderPath(float xStart, float yStart, float xEnd, float yEnd, double len, double ext) {
		Point2D.Float startPt = new Point2D.Float();
		if (xStart != xEnd) {
			float m1 = (yEnd - yStart) / (xEnd - xStart); // calculate a slope
			// startPt has length len along the line, and the ±90 degree rotation below turns it at
			// right angles. For a horizontal line with len 15, it becomes (0,15), which leads back
			// from the shifted line to the original endpoint.
			startPt.x = (float)Math.sqrt(Math.pow(len,2)/(Math.pow(m1, 2) + 1)) * signum(xEnd - xStart);
			startPt.y = m1 * startPt.x;
		} else {
			startPt.x = 0;
			startPt.y = (float)(len * signum(yEnd - yStart) * signum(leaderLength));
		}
		
		AffineTransform at = AffineTransform.getRotateInstance(Math.PI/2 * signum(leaderLength));
		Point2D start = at.transform(startPt, null);
		
		Point2D.Float endPt = new Point2D.Float();
		if (xStart != xEnd) {
			float m1 = (yEnd - yStart) / (xEnd - xStart); // calculate a slope
			// endPt has length ext and is rotated the opposite way, beyond the shifted line. With
			// ext 5 it becomes (0,-5), so each leader runs from the original point to 5 past the
			// line.
			endPt.x = (float)Math.sqrt(Math.pow(ext,2)/(Math.pow(m1, 2) + 1)) * signum(xEnd - xStart);
			endPt.y = m1 * endPt.x;
		} else {
			endPt.x = 0;
			endPt.y = (float)(ext * signum(yEnd - yStart));
		}
		
		int signum = signum(leaderLength);
		// A zero leader length would give no rotation, so it is treated as positive to keep the
		// extension at right angles to the line.
		if (signum == 0) signum = 1;
		
		at = AffineTransform.getRotateInstance(-Math.PI/2 * signum);
		Point2D end = at.transform(endPt, null);
				
		// Draws one leader segment at each endpoint; moveTo keeps the two segments apart.
		GeneralPath path = new GeneralPath();
		path.moveTo((float)start.getX() + xStart, (float)start.getY() + yStart);
		path.lineTo((float)end.getX() + xStart, (float)end.getY() + yStart);
		path.moveTo((float)start.getX() + xEnd, (float)start.getY() + yEnd);
		path.lineTo((float)end.getX() + xEnd, (float)end.getY() + yEnd);
		return path;
	}
	
	/**
	 * Integer sign helper: -1, 0 or 1.
	 */
	private int signum(double v) {
		if (v < 0) return -1;
		if (v > 0) return 1;
		return 0;
	}


	public void moveBy(double dx, double dy) {
		// All four endpoints shift by the same delta, so the line keeps its length and angle; the
		// bounds and the L entry are then recomputed.
		super.moveBy(dx, dy);
		startX += dx;
		endX += dx;
		startY += dy;
		endY += dy;
		updateBounds();
		updateLineCoordinates();
	}

	public void updateBounds() {
		// The path is built relative to the minimum endpoint corner and shifted back. Padding is
		// ceil(2 × border width) on each side, so a border of 1.5 widens each side by 3.
		double xDelta = Math.min(startX, endX);
		double yDelta = Math.min(startY, endY);
		
		// This local shape is used only for the bounds; it also refreshes headShape, tailShape and
		// the shape endpoints, relative to this origin.
		Shape shape = createShape(xDelta, yDelta);
		
		Rectangle bounds = shape.getBounds();
		int borderWidth = (int)Math.ceil(2 * getBorderWidth());
		
		setBounds(bounds.x + xDelta - borderWidth, bounds.y + yDelta - borderWidth, bounds.width + 2*borderWidth, bounds.height + 2*borderWidth);
		
		if (isDimensionLine()) {
			// Only dimension lines rebuild their appearance whenever the bounds change.
			updateAppearance();
		}
	}
	
	/**
	 * Called after parsing, so the shape that paint draws is built relative to the top-left corner
	 * of the page bounds.
	 */
	public void updateShape() {
		shape = createShape(pageBounds.getMinX(), pageBounds.getMinY());
	}

	private double getMarkerSize(int style) {
		double markerSize = 0.0;
		switch(style) {
			// Style 0 gets a nominal size of 1, styles 1 to 3 get six times the border width (a
			// border of 2 gives 12), and unknown styles give 0.
			case 0:
				markerSize = 1.0;
				break;
			case 1:
			case 2:
			case 3:
				markerSize = 6 * getBorderWidth();
				break;
			case 4:
			case 5:
				double wDelta = pageBounds.getMinX();
				double hDelta = pageBounds.getMinY();
		
				float xStart = (float)(startX - wDelta);
				float xEnd = (float)(endX - wDelta);
				float yStart = (float)(startY - hDelta);
				float yEnd = (float)(endY - hDelta);
				
				Shape head;
				// Arrow sizes come from a closed arrowhead built at the current line: twice the
				// smaller side of its bounding box.
				head = createArrowHead(xStart, yStart, xEnd, yEnd, true);
				markerSize = 2*Math.min(head.getBounds2D().getWidth(), head.getBounds2D().getHeight());
				break;
		}
				
		return markerSize;
	}

	public String getIntent() {
		return intent;
	}

	public boolean isArrowLine() {
		return arrowLine;
	}
	
	public boolean isDimensionLine() {
		return dimensionLine;
	}
	
	public boolean hasCaption() {
		return caption;
	}
	
	public void setCaption(boolean caption) {
		this.caption = caption;
		if (dictionary != null) {
			dictionary.set("Cap", new PdfBoolean(caption)); //$NON-NLS-1$	
		}
	}
	
	@Override
	protected Xml.Element createXmlElement() throws PDFException {
		Xml.Element line = new Xml.Element("line"); //$NON-NLS-1$
		PdfArray coords = (PdfArray)dictionary.get("L"); //$NON-NLS-1$
		line.setAttribute("start", new StringBuffer(String.valueOf(AnnotationUtil.NUMBER_FORMAT.format(ColorUtil.toDouble(coords.get(0))))).append(",") //$NON-NLS-1$ //$NON-NLS-2$
				.append(AnnotationUtil.NUMBER_FORMAT.format(ColorUtil.toDouble(coords.get(1)))).toString());
		line.setAttribute("end", new StringBuffer(String.valueOf(AnnotationUtil.NUMBER_FORMAT.format(ColorUtil.toDouble(coords.get(2))))).append(",") //$NON-NLS-1$ //$NON-NLS-2$
				.append(AnnotationUtil.NUMBER_FORMAT.format(ColorUtil.toDouble(coords.get(3)))).toString());
		line.setAttribute("head", getHeadName()); //$NON-NLS-1$
		line.setAttribute("tail", getTailName()); //$NON-NLS-1$
		line.setAttribute("caption", "no"); //$NON-NLS-1$ //$NON-NLS-2$
		if (caption)
			line.setAttribute("caption", "yes"); //$NON-NLS-1$ //$NON-NLS-2$
		if (isArrowLine())
			line.setAttribute("IT", "LineArrow"); //$NON-NLS-1$ //$NON-NLS-2$
		else if (isDimensionLine())
			line.setAttribute("IT", "LineDimension"); //$NON-NLS-1$ //$NON-NLS-2$
		return line;
	}
	
	private void updateAppearance() {
		// The appearance width is the endpoint distance times scaleFactor; the caption is drawn
		// into that appearance graphics.
		length = Point2D.distance(startX, startY, endX, endY);
		drawCaption(createAppearanceGraphics(length * scaleFactor, getAppearanceHeight()));
	}
	
	@Override
	protected void parseFromDict(PdfDictionary aDict, FieldContext fldCtx, PdfObject annots, RenderContext rndCtx,
			double flatnessTolerance)
			throws PDFException {
		String contents = null;
		if (aDict.get("Contents") != null) { //$NON-NLS-1$
			// Contents must be a PdfString when present, or the cast throws.
			contents = ((PdfString)aDict.get("Contents")).getText(); //$NON-NLS-1$
		}
		this.contents = contents;
		borderStyle = AnnotationUtil.parseBorderStyle((PdfDictionary)aDict.get("BS")); //$NON-NLS-1$
		PdfObject obj = aDict.get("LE"); //$NON-NLS-1$
		if (obj != null && obj instanceof PdfArray) {
			PdfArray leNames = ((PdfArray)obj);
			// LE is read as head name then tail name. A name that getStyleIndex does not recognise
			// (-1) leaves the current style in place.
			int style = getStyleIndex(((PdfName)leNames.get(0)).getName());
			if (style != -1) {
				headStyle = style;
			}
			style = getStyleIndex(((PdfName)leNames.get(1)).getName());
			if (style != -1) {
				tailStyle = style;
			}
		}
		Color c = AnnotationUtil.toColor((PdfArray)aDict.get("IC")); //$NON-NLS-1$
		if (c != null) {
			fillColor = c;
		}
		// Leader values and Cap are read without going through the setters, so the dictionary is
		// not rewritten while it is being parsed.
		leaderLength = ColorUtil.toDouble(aDict.get("LL")); //$NON-NLS-1$
		leaderExtension = ColorUtil.toDouble(aDict.get("LLE")); //$NON-NLS-1$
		caption = ColorUtil.toBoolean(aDict.get("Cap"), false);
		super.parseFromDict(aDict, fldCtx, annots, rndCtx, flatnessTolerance);	
		// updateShape runs last, after every field above has been read, so the drawn path reflects
		// them.
		updateShape();
	}
	
	@Override
	public void setPageHeight(double pageHeight) {
		// A changed page height alters every stored y, so the L array is rebuilt with the flipped
		// values, and LL and LLE are rewritten when either is nonzero.
		if (pageHeight != this.pageHeight) {
			super.setPageHeight(pageHeight);
			
			PdfArray lineArray = new PdfArray();
			lineArray.add(new PdfNumber(this.getStartX()));
			lineArray.add(new PdfNumber(pageHeight - this.getStartY()));
			lineArray.add(new PdfNumber(this.getEndX()));
			lineArray.add(new PdfNumber(pageHeight - this.getEndY()));
			dictionary.set("L", lineArray);
			if (this.getLeaderLength() != 0 || this.getLeaderExtension() != 0) {
				dictionary.set("LL", new PdfNumber(this.getLeaderLength())); //$NON-NLS-1$
				dictionary.set("LLE", new PdfNumber(this.getLeaderExtension())); //$NON-NLS-1$	
			}
		}
	}
	
	protected static void fillDictFromXml(Xml.Element elem, PdfDictionary dict) throws PDFException {
		dict.put("Subtype", new PdfName("Line")); //$NON-NLS-1$ //$NON-NLS-2$
		// Parse the line start and end
		String attrib = "start"; //$NON-NLS-1$
		Point2D start = AnnotationUtil.parsePoint(elem.getAttribute(attrib));
		attrib = "end"; //$NON-NLS-1$
		Point2D end = AnnotationUtil.parsePoint(elem.getAttribute(attrib));
		// If either point attribute is missing or does not parse, the rect attribute is used as
		// the L entry instead.
		if (start == null || end == null) {
			PdfArray rect = AnnotationUtil.parseRect(elem.getAttribute("rect")); //$NON-NLS-1$
			dict.put("L", rect); //$NON-NLS-1$
		} else {
			PdfArray line = new PdfArray();
			line.add(new PdfNumber(start.getX()));
			// XML points are copied without flipping, matching createXmlElement, which writes the
			// stored L values.
			line.add(new PdfNumber(start.getY()));
			line.add(new PdfNumber(end.getX()));
			line.add(new PdfNumber(end.getY()));
			dict.put("L", line); //$NON-NLS-1$
		}
		// Parse heads and tails
		PdfArray le = new PdfArray();
		String headStyle = elem.getAttribute("head"); //$NON-NLS-1$
		le.add(new PdfName(headStyle));
		String tailStyle = elem.getAttribute("tail"); //$NON-NLS-1$
		le.add(new PdfName(tailStyle));
		dict.put("LE", le); //$NON-NLS-1$
		// Parse the caption indicator and intent
		String intent = elem.getAttribute("IT"); //$NON-NLS-1$
		// Only the two known intents are written; any other IT value leaves the dictionary without
		// an IT entry.
		if (ColorUtil.isEqual(intent, "LineArrow")) //$NON-NLS-1$
			dict.put("IT", new PdfName("LineArrow")); //$NON-NLS-1$ //$NON-NLS-2$
		else if (ColorUtil.isEqual(intent, "LineDimension")) //$NON-NLS-1$
			dict.put("IT", new PdfName("LineDimension")); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			attrib = "caption"; //$NON-NLS-1$
			// Accepts yes or no, defaulting to false; if reading it throws, the error is logged
			// and no Cap entry is written.
			boolean caption = elem.getBoolean(attrib, "yes", "no", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			dict.put("Cap", new PdfBoolean(caption)); //$NON-NLS-1$	
		} catch (Throwable t) {
			Logger.logError(t);
		}
	}
	
	@Override
	public String getLocalizedTypeName() {
		// Dimension is checked first, though applyIntent never sets both flags.
		if (isDimensionLine()) {
			return Messages.get("Distance"); //$NON-NLS-1$
		} else if (isArrowLine()) {
			return Messages.get("Arrow"); //$NON-NLS-1$
		} else {
			return Messages.get("Line"); //$NON-NLS-1$
		}
	}
	
	/**
	 * Font state shared by all instances when measuring and drawing captions, so the gap width and
	 * the drawn text agree.
	 */
	private static final FontState fontContext = new FontState();
	private static final Stroke BASIC_STROKE = new BasicStroke(1.0f);
	private static final AffineTransform BASE_TRANSFORM = AffineTransform.getScaleInstance(1.0, 1.0);
}
