/*
 * Models a free-text annotation with a callout leader. It holds a text box (textBounds) inside the
 * annotation rectangle and a 4- or 6-value leader (calloutPoints), both relative to the
 * annotation's top-left corner with y growing downward. readProperties turns the PDF entries LE,
 * RD and CL into these fields. The setters change the fields and then run refreshBounds, which
 * re-fits the annotation rectangle around box plus leader, shifts both back to the new origin and
 * redraws. updateCalloutData writes CL and RD back into dict. writeAppearance paints the filled
 * frame first and the wrapped text lines second.
 */
package com.solvalio.pdf.annotation.freetext;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.Callout;
import com.solvalio.pdf.annotation.Polyline;
import com.solvalio.pdf.forms.widgets.AbstractWidget;
import com.solvalio.pdf.misc.FormXObjectWriter;
import com.solvalio.pdf.misc.LocalizedStrings;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.RotatedBounds;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.ContentStream;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.outline.OutlineItem;
import com.solvalio.pdf.render.GraphicsState;
import com.solvalio.pdf.fonts.EmbeddedFont;
import com.solvalio.pdf.fonts.PageResources;
import com.solvalio.pdf.fonts.PageResources2;
import com.solvalio.pdf.resources.fonts.StandardFonts;
import com.solvalio.viewer.handlers.ContentHandler;
import com.solvalio.viewer.text.glyphs.CharacterMapper;
import com.solvalio.xml.XmlElement;

import java.awt.BasicStroke;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.List;
import java.util.Vector;

public class FreeTextCallout extends FreeTextAnnotation implements Callout {
	/**
	 * Line-ending codes read from LE, where 0 means no ending; arrow ends are built only when at
	 * least one of the two is non-zero.
	 */
	private int leaderHeadType;
	private int leaderTailType = 4; // default Open Arrow

	/**
	 * Leader coordinates as x,y pairs relative to the annotation origin, y downward; length 4
	 * draws a straight leader, length 6 a kinked one, and any other length draws none.
	 */
	private double[] calloutPoints = new double[0];
	/**
	 * Text box relative to the annotation rectangle; while it is null, getBounds2 falls back to
	 * the annotation bounds.
	 */
	private Rectangle2D textBounds;
	
	private float lineSpacing = 10;
	private double fontSize = 10;

	/**
	 * A single GraphicsState shared by all instances, used only as the metrics argument when
	 * measuring line widths.
	 */
	private static final GraphicsState textMetrics = new GraphicsState();

	public FreeTextCallout(double width, PageResources pageResources) {
		super(width, pageResources);

		initCallout();
	}

	public FreeTextCallout(String text, PageResources pageResources) {
		super(text, pageResources);

		initCallout();
	}

	/**
	 * Gives a new callout its intent and an OpenArrow LE entry, which matches the default
	 * leaderTailType of 4.
	 */
	private void initCallout() {
		setIntent("FreeTextCallout"); //$NON-NLS-1$
		dict.put("LE", new PdfName("OpenArrow")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected Rectangle2D getTextFrame() {
		return getBounds2();
	}
	
	@Override
	public float getXOffset(double width) {

		// When rotated, the width comes from the rotated frame of the rectangle, so alignment
		// works along the text's own axis.
		double rectWidth = getBounds2().getWidth();
		if (getRotation() != 0) {
			RotatedBounds frame = ColorUtil.getRotatedBounds(-Math.toRadians(getRotation()), getRectangle());
			rectWidth = Math.abs(frame.size.getX());
		}

		float margin = 2.0F;
		float x;
		// Right, centered or left placement with a 1-unit margin; e.g. box width 100, inset 2 and
		// line width 40 give 57, 30 or 3.
		if (alignment == 2) {
			x = (float) (rectWidth - inset - width - 1);
		} else if (alignment == 1) {
			x = (float) ((rectWidth - width) / 2.0);
		} else {
			x = (float) (1 + inset);
		}

		return x;
	}

	@Override
	public float getYOffset(int lineNumber) {
		float ascent = getAscent();
		float lineHeight = ascent + getDescent();

		double rectHeight = getBounds2().getHeight();
		if (getRotation() != 0) {
			RotatedBounds frame = ColorUtil.getRotatedBounds(-Math.toRadians(getRotation()), getRectangle());
			rectHeight = Math.abs(frame.size.getY());
		}

		// Block height for lineNumber lines; e.g. box height 60, line height 12 and 3 lines give
		// 36, so the value 1 centers at 12, the value 4 starts at 60 - inset - 36, and any other
		// value starts at 1 + inset.
		float height = lineHeight * lineNumber;
		float y = (float) (1 + inset);
		if (verticalAlignment == 1) {
			y = (float) (rectHeight - height) / 2.0f;
		} else if (verticalAlignment == 4) {
			y = (float) (rectHeight - inset - height);
		}
		
		return y;
	}

	@Override
	public synchronized Vector<String> getLines() {
		// Wraps afresh on every call; no result is cached.
		return wrapText(getText(), null);
	}

	@Override
	protected float getWrapWidth() {
		double rectWidth = getBounds2().getWidth();
		if (getRotation() != 0) {
			RotatedBounds frame = ColorUtil.getRotatedBounds(-Math.toRadians(getRotation()), getBounds2());
			rectWidth = Math.abs(frame.size.getX());
		}

		// Box width minus the 1-unit margin and the inset on both sides; e.g. 100 wide with inset
		// 2 leaves 94 for wrapping.
		return (float) (rectWidth - 2 * (1 + inset));
	}

	private Shape createLine(float x, float y, float x2, float y2) {
		GeneralPath arrow = new GeneralPath();
		arrow.moveTo(x, y);
		arrow.lineTo(x2, y2);
		return arrow;
	}

	private Shape createPolyline(float x1, float y1, float x2, float y2, float x3, float y3) {
		GeneralPath arrow = new GeneralPath();
		arrow.moveTo(x1, y1);
		arrow.lineTo(x2, y2);
		arrow.lineTo(x3, y3);
		return arrow;
	}

	public void updateCalloutData() {
		// Nothing happens when dict is null; otherwise CL and RD are both rebuilt from the current
		// fields, so the two entries stay in step.
		if (dict != null) {
			dict.put("CL", buildCalloutPoints()); //$NON-NLS-1$
			PdfArray rect = new PdfArray();
			double[] frame = computeTextInsets();
			for (int i = 0; i < frame.length; i++ ) {
				rect.add(new PdfNumber(frame[i]));
			}
			
			dict.put("RD", rect);//$NON-NLS-1$
		} 
	}

	/**
	 * Converts calloutPoints to page space: x adds the parent's x, and y is flipped against
	 * pageHeight. E.g. pageHeight 800, parent at (100, 50) and point (20, 30) give (120, 720);
	 * readProperties reverses this.
	 */
	public PdfArray buildCalloutPoints() {
		PdfArray callout = new PdfArray();
		for (int i = 0; i < calloutPoints.length; i++ ) {
			if (i % 2 == 1) {
				callout.add(new PdfNumber(pageHeight - calloutPoints[i] - parentBounds.getY()));
			} else {
				callout.add(new PdfNumber(calloutPoints[i] + parentBounds.getX()));
			}
		}
		return callout;
	}

	/**
	 * Return the bounds of the textbox, or the annotation bounds if no textbox bounds are set
	 */
	@Override
	public Rectangle2D getBounds2() {
		if (textBounds == null) {
			return bounds;
		}
		
		return textBounds;
	}
	
	/**
	 * Return the bounds of the textbox, relative to the containing page
	 */
	public Rectangle getBoundsRectangle() {
		// The int casts truncate, so a relative x of 10.7 with parent x 0 becomes 10; returns null
		// when no text box is set.
		if (textBounds != null) {
			int x = (int)(textBounds.getX() + parentBounds.getX());
			int y = (int)(textBounds.getY() + parentBounds.getY());
			int w = (int)textBounds.getWidth();
			int h = (int)textBounds.getHeight();
			
			return new Rectangle(x, y, w, h);
		}
		
		return null;
	}

	@Override
	public Annotation clone() {
		FreeTextCallout clonedAnnot = (FreeTextCallout)super.clone();

		// The callout array and the text box are copied, so the clone shares neither with this
		// instance; textBounds must be set here.
		clonedAnnot.setCalloutPointsAndBounds((double[])calloutPoints.clone(), new Rectangle2D.Double(textBounds.getX(), textBounds.getY(), textBounds.getWidth(), textBounds.getHeight()));

		return clonedAnnot;
	}

	@Override
	public Annotation copy() {
		// Built from scratch rather than cloned; setBounds runs first, so textBounds already
		// exists when setCalloutPoints triggers its own refresh.
		FreeTextCallout clonedAnnot = new FreeTextCallout((String)null, pageResources);
		copyPropertiesTo(clonedAnnot);

		clonedAnnot.setBounds(new Rectangle2D.Double(textBounds.getX(), textBounds.getY(), textBounds.getWidth(), textBounds.getHeight()));
		clonedAnnot.setCalloutPoints((double[])calloutPoints.clone());

		return clonedAnnot;
	}

	/**
	 * Return the insets of the text box relative to the containing rectangle: left, bottom, right, top
	 */
	private double[] computeTextInsets() {
		double[] insets = new double[4];
		// RD order is left, bottom, right, top. E.g. parent 200x100 and box (10, 20, 150, 50) give
		// [10, 30, 40, 20].
		if (textBounds != null) {
			// left
			insets[0] = textBounds.getX();
			// top
			insets[3] = textBounds.getY();	// top of rect
			// right
			insets[2] = parentBounds.getWidth() - textBounds.getWidth() - textBounds.getX();
			// bottom
			insets[1] =  parentBounds.getHeight() - textBounds.getHeight() - textBounds.getY();
		} else {
			insets[0] = insets[1] = insets[2] = insets[3] = 0;
		}

		return insets;
	}

	@Override
	public void setBounds(Rectangle2D bounds) {
		// Takes the text box, not the annotation rectangle, then re-fits the annotation around box
		// and leader and writes CL and RD.
		this.textBounds = bounds;
		refreshBounds();
		
		updateCalloutData();
	}

	/**
	 * Expects insets in the order left, top, right, bottom, which readProperties produces by
	 * reordering RD. A width or height larger than the parent's is capped at the parent's size.
	 */
	private void setBoundsFromInsets(double[] insets) {
		double x = insets[0];
		double y = insets[1];
		double width = parentBounds.getWidth() - insets[2] - x;
		if (width > parentBounds.getWidth()) {
			// there was an error in the insets, just set them equal to the entire parent Rectangle
			width = parentBounds.getWidth();
		}
		double height = parentBounds.getHeight() - insets[3]  - y;
		if (height > parentBounds.getHeight()) {
			// there was an error in the insets, just set them equal to the entire parent Rectangle
			height = parentBounds.getHeight();
		}

		textBounds = new Rectangle2D.Double(x, y, width, height);
	}

	@Override
	public double[] getCalloutPoints() {
		return calloutPoints;
	}

	@Override
	public void setCalloutPoints(double[] callout) {
		// The array is stored as given, not copied, and refreshBounds then shifts its values in
		// place.
		this.calloutPoints = callout;
		refreshBounds();
		
		updateCalloutData();
	}
	
	public void setCalloutPointsAndBounds(double[] callout, Rectangle2D bounds) {
		// Both fields are assigned before the single refreshBounds call, so the re-fit sees the
		// new box and the new leader together.
		this.textBounds = bounds;
		this.calloutPoints = callout;
		refreshBounds();
		
		updateCalloutData();
	}

	@Override
	public void setPosition(double newX, double newY) {
		super.setPosition(newX, newY);
	}

	@Override
	protected void readProperties(PdfDictionary d, PageResources2 pageResources, ContentHandler ch, double defaultAppearanceOpacity) throws PDFException {

		//Get down to the finer properties
		PdfObject leTail = d.get("LE"); //$NON-NLS-1$

		// Update the leader type
		if (leTail instanceof PdfName) {
			leaderTailType = getLineEndingType((PdfName) leTail);
		} else if (leTail instanceof PdfArray) {
			int[] leaders = getLineEndingTypes((PdfArray) leTail);
			leaderHeadType = leaders[0];
			leaderTailType = leaders[1];
		} else {
			leaderTailType = 0;
		}

		PdfObject rd = d.get("RD"); //$NON-NLS-1$
		// RD is reordered from left, bottom, right, top into the left, top, right, bottom order
		// that setBoundsFromInsets reads; only the first four entries are used.
		if (rd instanceof PdfArray) {
			PdfArray rectDiff = (PdfArray) rd;
			double[] origInsets = new double[rectDiff.size()];
			origInsets[0] = rectDiff.get(0).doubleValue();
			origInsets[1] = rectDiff.get(3).doubleValue();
			origInsets[2] = rectDiff.get(2).doubleValue();
			origInsets[3] = rectDiff.get(1).doubleValue(); 
			setBoundsFromInsets(origInsets);
		}

		PdfObject pcallout = d.get("CL"); //$NON-NLS-1$
		// CL values go from page space to annotation space, the inverse of buildCalloutPoints.
		// parentBounds and pageHeight are read here, before super.readProperties runs.
		if (pcallout instanceof PdfArray) {
			PdfArray callout = (PdfArray) pcallout;
			calloutPoints = new double[callout.size()];

			for (int i = 0; i < callout.size(); i++ ) {
				if (i % 2 == 1) {
					double height = callout.get(i).doubleValue();
					// Need to remove the left and top margin for the AWT representation to match the PDF.
					calloutPoints[i] = pageHeight - height - parentBounds.getY();
				} else {
					double width = callout.get(i).doubleValue();
					// Need to remove the left and top margin for the AWT representation to match the PDF.
					calloutPoints[i] = width - parentBounds.getX();
				}
			}
		}

		super.readProperties(d, pageResources, ch, defaultAppearanceOpacity);
	}

	@Override
	protected Shape createShape() {
		// The full outline, with the border inset applied and the leader included.
		return buildShape(true, true);
	}
	/**
	 * includeCallout adds the leader and its arrow ends. borderInset pulls a plain or rounded box
	 * in by half the border width, so a stroke centered on the path stays within the box.
	 */
	private Shape buildShape(boolean includeCallout, boolean borderInset) {
		GeneralPath arrowWithBox = new GeneralPath();
		
		//rect
		double xOffset = 0;
		double yOffset = 0;
		// For border style 'C', the box edges are walked as a closed polygon to find the edge on
		// which the leader ends.
		if(borderStyle == 'C') {
			Rectangle2D rect = getBounds2();
			double rx = rect.getMinX();
			double ry = rect.getMinY();
			double rw = rect.getWidth();
			double rh = rect.getHeight();
					
			Polyline poly = new Polyline();
			poly.addPoint(rx, ry);
			poly.addPoint(rx + rw, ry);
			poly.addPoint(rx + rw, ry + rh);
			poly.addPoint(rx, ry + rh);
			int nbPoints = poly.size();
			if(nbPoints > 0){
				Point2D lastPoint = poly.getPoint(0);
				Point2D nextPoint ;
				double x1= 0, x2= 0, y1 = 0, y2 = 0;
				// close the outline by repeating the first point
				poly.addPoint(lastPoint.getX(), lastPoint.getY());				
				arrowWithBox.moveTo((float) lastPoint.getX(), (float) lastPoint.getY());
				for(int pIndex = 1; pIndex < poly.size(); pIndex++){
					lastPoint = poly.getPoint(pIndex-1);
					nextPoint = poly.getPoint(pIndex);
					
					x1 = (float)nextPoint.getX();
					y1 = (float)nextPoint.getY();
					x2 = (float)lastPoint.getX();
					y2 = (float)lastPoint.getY();
					
					// When the crossing count is odd and the leader's last point lies within 1
					// unit of a vertical or horizontal edge, the end is pushed by 4 * arrowSize -
					// borderWidth / 2, negative on the left or top edge. E.g. arrowSize 3 and
					// border 2 give 11.
					double count = countCrossings(x2, x1, y2, y1, arrowWithBox, 0.0, 0.0, poly, pIndex-1);
					if(count % 2 ==1){
						if(getLastPoint() != null && 
								(((x2 == x1) && 
									((getLastPoint().x >= (x2 - 1)) && (getLastPoint().x <= (x2 + 1)))) 
								|| ((y2 == y1) && 
										((getLastPoint().y >= (y2 - 1)) && (getLastPoint().y <= (y2 + 1)))))){
							if(x2 == x1){
								xOffset = (x2 == (float)rx)? (-(4.0*arrowSize - getBorderWidth()/2.0)) : (4.0*arrowSize - getBorderWidth()/2.0);
							}else if(y2 == y1){
								yOffset = (y2 == (float)ry)? (-(4.0*arrowSize - getBorderWidth()/2.0)) : (4.0*arrowSize - getBorderWidth()/2.0);
							}
							
						}
					}
				}
				// Drops the closing point added above, so poly is back to its four corners.
				poly.removePoint(poly.size()-1);
			}
		} else if((cornerWidth == 0) && (cornerHeight == 0)) {
			Rectangle2D r = getBounds2();
			if (borderInset) {
				r = new Rectangle2D.Double(r.getX() + getBorderWidth()/2.0, r.getY() + getBorderWidth()/2.0, r.getWidth() - getBorderWidth(), r.getHeight() - getBorderWidth());
			}
			arrowWithBox.append(r, false);
		} else {
			Rectangle2D r = getBounds2();
			if (borderInset){
				r = new Rectangle2D.Double(r.getX() + getBorderWidth()/2.0, r.getY() + getBorderWidth()/2.0, r.getWidth() - getBorderWidth(), r.getHeight() - getBorderWidth());
			}
			arrowWithBox.append(new RoundRectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight(), cornerWidth, cornerHeight), false);
		}
				
		if (includeCallout) {
			float x1 = 0;
			float x2 = 0;
			float y1 = 0;
			float y2 = 0;
			// Offsets from the 'C' branch move only the leader's last point; x1 to y2 keep the
			// first segment, which the arrow ends are built from.
			if (calloutPoints != null) {
				if (calloutPoints.length == 4) {
					// Line Arrow
					x1 = (float) calloutPoints[0];
					y1 = (float) calloutPoints[1];
					x2 = (float) calloutPoints[2];
					y2 = (float) calloutPoints[3];
					Shape arrow = createLine(x1, y1, x2 + (float)xOffset, y2+ (float)yOffset);
					if (arrow != null) {
						arrowWithBox.append(arrow, false);
					}
				} else if (calloutPoints.length == 6) {
					// Kinked Arrow
					x1 = (float) calloutPoints[0];
					y1 = (float) calloutPoints[1];
					x2 = (float) calloutPoints[2];
					y2 = (float) calloutPoints[3];
					Shape arrow = createPolyline(x1, y1, x2, y2, (float)calloutPoints[4] + (float)xOffset, (float)calloutPoints[5] + (float)yOffset);
					if (arrow != null) {
						arrowWithBox.append(arrow, false);
					}
				}
			}

			// Arrow ends use the first segment (x1,y1)-(x2,y2), passed as x1, x2, y1, y2; if the
			// leader length is neither 4 nor 6, all four stay 0.
			if (leaderTailType != 0 || leaderHeadType != 0) {
				// Only create Arrows if a type has been specified
				// leaderTailType is type at end of line
				// leaderHeadType is type at start of line - In callout this is the rect point of the line
				Shape[] arrows = createArrowShapes(leaderTailType, leaderHeadType, x1, x2, y1, y2);
				if (arrows[0] != null) {
					arrowWithBox.append(arrows[0], false);
				}
				if (arrows[1] != null) {
					arrowWithBox.append(arrows[1], false);
				}
			}
		}
		return arrowWithBox;
	}

	@Override
	public void setBorderStyle(char borderStyle) {
		super.setBorderStyle(borderStyle);

		// The re-fit waits until a text box exists, because refreshBounds reads it.
		if (textBounds != null) {
			refreshBounds();
		}
	}

	
	/**
	 * Requires textBounds. Re-fits the annotation to the leader-plus-box outline without the
	 * inset, then subtracts that outline's origin from every point and from the box. E.g. an
	 * outline starting at (-5, 10) moves the annotation 5 left and 10 down, and a point (0, 20)
	 * becomes (5, 10). Appearance and metrics are rebuilt last, from the shifted values.
	 */
	private void refreshBounds() {
		Rectangle2D bounds2d = buildShape(true, false).getBounds2D();
		setBounds(parentBounds.x + bounds2d.getX(), parentBounds.y + bounds2d.getY(), bounds2d.getWidth(), bounds2d.getHeight());
		
		//reposition call out points
		for(int i = 0; i < calloutPoints.length; i+=2){
			calloutPoints[i] = calloutPoints[i] - bounds2d.getX();
			calloutPoints[i+1] = calloutPoints[i+1] - bounds2d.getY();
		}
		
		//set text bounds
		textBounds.setRect(textBounds.getX() - bounds2d.getX(), 
				textBounds.getY() - bounds2d.getY(),
				textBounds.getWidth(),
				textBounds.getHeight());
		
		updateAppearance();
		updateMetrics();
	}
	
  /**
   * Set a new stroke
   */
  @Override
  public void setStroke(BasicStroke stroke) {
		super.setStroke(stroke);

		// Like the border style, a new stroke is followed by a re-fit only once a text box is
		// present.
		if (textBounds != null) {
			refreshBounds();
		}
  }

	/**
	 * Gets the location of the last point of the callout
	 * @return	the Last Point as a Point2D.Double or null
	 */
	public Point2D.Double getLastPoint () {

		Point2D.Double lastPoint = null;
		if (calloutPoints != null) {
			// Two types of arrows
			// 4 points is a Line Arrow
			// 6 points is a Kinked Arrow
			if (calloutPoints.length == 4) {
				lastPoint = new Point2D.Double(calloutPoints[2], calloutPoints[3]);
			} else if (calloutPoints.length == 6) {
				lastPoint = new Point2D.Double(calloutPoints[4], calloutPoints[5]);
			}
		}
		return lastPoint;
	}

	/**
	 * Gets the location of the middle point of a kinked callout
	 * @return	the Middle Point as a Point2D.Double or null
	 */
	public Point2D.Double getMiddlePoint () {

		Point2D.Double midPoint = null;
		if (calloutPoints != null) {
			// only a Kinked Arrow (6 points) has a middle point
			if (calloutPoints.length == 6) {
				midPoint = new Point2D.Double(calloutPoints[2], calloutPoints[3]);
			}
		}
		return midPoint;
	}


	/**
	 * Sets the location of the last point of the callout
	 * @param lastPoint		the Last Point as a Point2D.Double
	 */
	public void setLastPoint(Point2D.Double lastPoint) {
		// Only the array changes; dict and the appearance keep their old values until another call
		// rebuilds them. A null array or any other length leaves everything untouched.
		if (calloutPoints != null) {
			// Two types of arrows
			// 4 points is a Line Arrow
			// 6 points is a Kinked Arrow
			// Ensure there are points that can be changed before attempting it
			if (calloutPoints.length == 4) {
				calloutPoints[2] = lastPoint.getX();
				calloutPoints[3] = lastPoint.getY();
			} else if (calloutPoints.length == 6) {
				calloutPoints[4] = lastPoint.getX();
				calloutPoints[5] = lastPoint.getY();
			}
		}
	}

	public float getLineSpacing() {
		// Clamped to a minimum of 10; e.g. 8 returns 10 and 12 returns 12. getFontSize2 applies
		// the same floor.
		return (lineSpacing > 10 ? lineSpacing : 10);
	}

	public double getFontSize2() {
		return (fontSize > 10 ? fontSize : 10);
	}

	public int getLineCount() {
		// Wraps the text again only to count the lines.
		Vector<String> lines = wrapText(getText(), null);
		return lines.size();
	}

	
	@Override
	public double getTextBottom() {
		// With an AbstractWidget, the bottom is the outline item's bottom edge, its y plus its
		// height.
		if (widget instanceof AbstractWidget) {
			OutlineItem oli = ((AbstractWidget)widget).getOutlineItem();
			return oli.getBounds().getHeight() + oli.getBounds().getY();
		}
		
		return super.getTextBottom();
	}
	
	@Override
	public void setInset(double inset) {
    	super.setInset(inset);
    	
		// A new inset is followed by rewriting the CL and RD entries in dict.
		updateCalloutData();
    }
	
	@Override
	public void setRotation(int rotation) {
		super.setRotation(rotation);
		
		if (textBounds != null) {
			// The leader and the box are rotated by the transform that ColorUtil computes for the
			// parent rectangle; nothing moves if that transform is the identity. The loop stops at
			// length - 1, so an odd trailing value is left as is.
			AffineTransform rotate = ColorUtil.getRotatedBounds(-Math.toRadians(getRotation()), parentBounds).transform;
			
			if (!rotate.isIdentity()) {
				//transform callout points
				for(int i = 0; i < calloutPoints.length-1; i+=2){
					Point2D.Double p1 = new Point2D.Double(calloutPoints[i], calloutPoints[i+1]);
					rotate.transform(p1, p1);
					calloutPoints[i] = p1.getX();
					calloutPoints[i+1] = p1.getY();
				}

				//transform text bounds
				textBounds = rotate.createTransformedShape(textBounds).getBounds2D();
				refreshBounds();
			}
		}
	}
	
	@Override
	public String getDisplayName() {
		return LocalizedStrings.Strings.get("Callout"); //$NON-NLS-1$
	}
	
	@Override
	protected XmlElement buildProperties() throws PDFException {
		XmlElement info = super.buildProperties();
		
		// CL values are joined with commas using NUMBER_FORMAT and the trailing comma is removed;
		// the LE object is stored unchanged under head.
		PdfArray callout = (PdfArray)dict.get("CL"); //$NON-NLS-1$
		if (callout != null && callout.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for(int i = 0; i < callout.size(); i++){
				sb.append(AnnotationFormat.NUMBER_FORMAT.format(callout.get(i).doubleValue()) + ","); //$NON-NLS-1$
			}
			sb.deleteCharAt(sb.length()-1);
			info.setAttribute("callout", sb.toString()); //$NON-NLS-1$
		}
		
		PdfObject o = dict.get("LE"); //$NON-NLS-1$
		if (o != null) {
			info.setAttribute("head", o); //$NON-NLS-1$
		}
		
		return info;
	}

	@Override
	void writeFrame(FormXObjectWriter formBuilder) throws PDFException {
		// The frame is stroked in the text color. With no fill color nothing is drawn here, border
		// included, and the leader is never part of this shape.
		formBuilder.setStrokeColor(getTextColor());
		formBuilder.setFillColor(getFillColor());
		formBuilder.setStroke(getStroke());
		formBuilder.setLineWidth(getStroke().getLineWidth());
		formBuilder.setOpacity(mapOpacity(opacity));

		// draw text box only if there is a fill color
		if (getFillColor() != null) {
			Shape shape = transformShape(buildShape(false, true));
			formBuilder.drawShape(shape);
		}
	}

	@Override
	void writeTextContent(FormXObjectWriter formBuilder) throws PDFException {
		ContentStream content = formBuilder.getContent();
		Rectangle2D rect = getRectangle();
		// For quarter turns, width and height are swapped before the rotated frame is computed;
		// xbounds is the text box in that rotated frame.
		if (getRotation()%180 != 0) {
			rect = new Rectangle2D.Double(0, 0, getRectangle().getHeight(), getRectangle().getWidth());
		}
		RotatedBounds frame = ColorUtil.getRotatedBounds(Math.toRadians(getRotation()), rect);
		Rectangle2D xbounds = frame.transform.createTransformedShape(getBounds2()).getBounds2D();

		double pageHeight = parentBounds.height;

		// x is the extra 1-unit margin trimmed from the clip's width and height; the typewriter
		// style trims none.
		int x = 1;
		// no extra offset for the typewriter style
		if (isTypewriter()) {
			x = 0;
		}

		// Set the clip
		double tx = getBounds2().getX() + inset;
		double ty = getBounds2().getY() + inset;
		double w = getBounds2().getWidth() - (2 * inset + x);
		double h = getBounds2().getHeight() - (2 * inset + x);
		content.clip(transformShape(new Rectangle2D.Double(tx, ty, w, h)));

		// When rotated, pageHeight is replaced by the rotated frame's height, and the rotation is
		// written as a cm operator before any text.
		if(getRotation() != 0) {
			frame = ColorUtil.getRotatedBounds(Math.toRadians(getRotation()), getRectangle());
			pageHeight = Math.abs(frame.size.getY());
			content.appendTransform(frame.transform, "cm"); //$NON-NLS-1$
		}

		// The font is replaced by the standard font with the same metrics index, in WinAnsi
		// encoding.
		int metricIndex = StandardFonts.getStandardFontIndex(font.getFontName());

		// use the matching standard font with WinAnsi encoding
		EmbeddedFont f = pageResources.getFontFactory().getStandardFont(metricIndex, "WinAnsiEncoding"); //$NON-NLS-1$
		formBuilder.addFont(f);

		content.writeColor("rg", fontColor.getColorComponents(null)); //$NON-NLS-1$

		float ascent = getAscent();
		float lineHeight = ascent + getDescent();
		Vector<String> lines = getLines();
		float height = 0;
		if (lines != null && lines.size() > 0) {
			// Calculate YOffset
			height = lineHeight * lines.size();
			double yStart;
			// PDF y grows upward, so values are flipped against pageHeight and the ascent is
			// subtracted to reach the baseline. E.g. top alignment with pageHeight 200, inset 2,
			// ascent 8 and box y 10 gives 180.
			if (verticalAlignment == 1) {
				yStart = pageHeight - xbounds.getCenterY() + (height / 2) - ascent;
			} else if (verticalAlignment == 4) {
				yStart = pageHeight - xbounds.getMaxY() + height + inset - ascent;
			} else {
				yStart = pageHeight - inset - ascent - xbounds.getY();
			}

			List<Object> texts = new Vector<Object> ();
			for (int i = 0; i < lines.size(); i++) {
				String line = lines.get(i);
				double width = font.getStringWidth(line.toCharArray(), textMetrics);
				double lx = xbounds.getX();
				// The same right, center and left rule as getXOffset, offset from the box's x.
				if (alignment == 2) {
					lx += (xbounds.getWidth() - inset - width - 1);
				} else if (alignment == 1) {
					lx += (xbounds.getWidth() - width) / 2;
				} else {
					lx += (1 + inset);
				}

				// Need to handle this special case, if extended characters will be drawn.  The simple drawText method does not work.
				if (CharacterMapper.getInstance().findUnmappedCharacters(line, true) != null) {
					ContentStream.TextBlock textBlock = content.new TextBlock();
					textBlock.fontResource = formBuilder.getFontResource(f.getName());
					textBlock.fontSize = font.getFontSize();
					textBlock.text = f.encode(line, false);
					textBlock.transform = AffineTransform.getTranslateInstance(lx, yStart);
					texts.add(textBlock);
				} else {
					// Not the special case for extended characters, so this will work
					drawText(line, new Point2D.Double(lx, yStart), formBuilder, f);
				}

				// Each following line sits one line height lower.
				yStart -= lineHeight;
			}

			content.writeTextBlocks(texts);
		}
	}
	
	/**
	 * Repairs kinked callouts whose middle point lies on the text box border while the end point does not,
	 * by swapping the middle point and the end point.
	 */
	public void repairCalloutPoints() {
		// The leader-plus-box outline, shrunk by 0.1 on each side and placed in page space, must
		// fit inside the parent; otherwise the annotation is re-fitted first.
		Rectangle2D textShape = buildShape(true, false).getBounds2D();
		float error = (float) 0.1;

		//now confirm that the text shape including the arrow and callout lines is still contained in the parents bounds
		Rectangle2D.Double testShape = new Rectangle2D.Double(parentBounds.getX() + textShape.getX() + error,
				parentBounds.getY() + textShape.getY() + error, textShape.getWidth()- (2 * error), textShape.getHeight()- (2 * error));
		if (!parentBounds.contains(testShape)) {
			refreshBounds();
		}

		double[] points = getCalloutPoints();
		// Points are swapped only for a kinked leader whose middle point is on the box border and
		// whose end point is not; CL and the appearance are rebuilt afterwards, RD is not.
		if (points.length == 6) {
			Rectangle2D textRect = getBounds2();
			Point2D.Double p2 = new Point2D.Double(points[2], points[3]);
			Point2D.Double p3 = new Point2D.Double(points[4], points[5]);

			if (isPointOnBorder(p2, textRect) && !isPointOnBorder(p3, textRect)){
				//swap
				points[2] = p3.getX();
				points[3] = p3.getY();
				points[4] = p2.getX();
				points[5] = p2.getY();

				this.calloutPoints = points;
				dict.put("CL", buildCalloutPoints()); //$NON-NLS-1$
				updateAppearance();
			}
		}
	}

	/**
	 * A point counts as on the border when it is within 0.1 of a vertical edge and inside the
	 * vertical span, or within 0.1 of a horizontal edge and inside the horizontal span. E.g. for
	 * (0, 0, 100, 50), (100.05, 20) is on it and (100.2, 20) is not.
	 */
	private boolean isPointOnBorder(Point2D point, Rectangle2D rect) {
		final float epsilon = (float) 0.1; 
		
		if ((Math.abs(point.getX() - rect.getMinX()) < epsilon | Math.abs(point.getX() - rect.getMaxX()) < epsilon) &point.getY() >= rect.getMinY() & point.getY() <= rect.getMaxY()) {
			return true;
		} else if ((Math.abs(point.getY() - rect.getMinY()) <epsilon | Math.abs(point.getY() - rect.getMaxY()) <epsilon) &point.getX() >= rect.getMinX() & point.getX() <= rect.getMaxX() ) {
			return true;
		}
		return false;
	}

	@Override
	protected void writeAppearance(FormXObjectWriter formBuilder) throws PDFException {
		// The frame is written first, so the text is painted over the fill.
		writeFrame(formBuilder);
		writeTextContent(formBuilder);
	}
}
