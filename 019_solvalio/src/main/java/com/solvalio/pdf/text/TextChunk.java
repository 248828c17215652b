package com.solvalio.pdf.text;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.dialogs.ColorUtil;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * This class represents a 'Text Chunk', consisting of a series of
 * characters. TextChunks can be merged into words when they
 * neighbor each-other.
 */
public class TextChunk implements Comparable<TextChunk> {
	// This is the text_space width of this chunk.        
	private double width;
	// This stores, in text space, the delta from the x=0 position, in
	// text_space, of up to text.length() character boundaries.
	// charPositions.elementAt(i), i>0 is the text_space length of the i-1
	// first characters.
	private Vector<Double> charPositions; 
	// This is the ascent of this Text, in glyph space.
	private double ascent;
	// This is the descent of this Text, in glyph space where the baseline has y=0
	private double descent;
	private double angle;
	private String text;

	private double fontSize;
	private Rectangle2D bounds;
	private Point2D.Double topLeft;
	private Point2D.Double bottomLeft;
	private Point2D.Double topRight;
	private Point2D.Double bottomRight;
	// This is the affine transform that was in effect at the instant this text
	// was drawn.
	//
	// The width (and height) field is stored in text-space without regard
	// to this transform.
	private AffineTransform m_Transform;
	//
	// Indicates whether this text was rotated 90 degrees.
	private boolean rotated;
	private Line2D.Double baseline;
	/**
	 * This is the fraction of either chunk's height that must be shared for verticallyOverlap to
	 * hold.
	 */
	private static final double MIN_OVERLAP_RATIO = 0.75;

	public TextChunk(String text, double width, Vector<Double> charPositions, double ascent, double descent, double fontSize) {
		this(text, width, charPositions, ascent, descent, fontSize, false);

	}


	public TextChunk(String text, double width, Vector<Double> charPositions, double ascent, double descent, double fontSize, boolean rotated) {
		this.text = text;
		this.width = width;
		this.ascent = ascent;
		this.descent = descent;
		this.fontSize = fontSize  ;
		m_Transform = new AffineTransform();
		this.rotated = rotated;			
		this.charPositions = new Vector<Double>(charPositions);
		// Bounds must be set before updateCorners, which reads them.
		bounds = computeBounds();
		// Dereference the arguments so that null input fails here.
		text.length();
		charPositions.size();

		updateCorners();
	}

	private Rectangle2D computeBounds() {
		if(rotated) {
			// Rotated text extends downward from the origin and is centered on x=0. For example,
			// width 10, ascent 8 and descent 2 give x from -5 to 5 and y from -10 to 0.
			return new Rectangle2D.Double(-(ascent + descent)/2,
					-width,
					descent + ascent,
					width);                	
		} else {
			return new Rectangle2D.Double(0,
					- descent,
					width, 
					descent + ascent);                	
		}
	}


	public void setTransform(AffineTransform at) {
		// Corners, angle and baseline are cached in transformed space, so they must be recomputed
		// after every transform change.
		m_Transform = at;
		updateCorners();
	}


	/**
	 * Append character 'ch' to this string.  advance is the size of the
	 * character advance vector, in text-space.
	 */
	public void appendChar(char ch, double advance) {
		// The recorded position is the old width, which is where the new character starts.
		charPositions.add(new Double(width));
		width += advance;
		bounds = computeBounds();
		text += ch;
	}


	/**
	 * Append 'other' to this chunk.
	 */
	public void appendChunk(TextChunk other) {
		for(int i = 0; i < other.charPositions.size(); ++i) {
			double charXPos = other.charPositions.get(i).doubleValue();
			// Positions are shifted without any transform conversion, so other is taken to share
			// this chunk's text space. Chunks with differing transforms go through joinWithSpace
			// instead.
			charPositions.add(new Double(charXPos + width));
		}
		width += other.width;
		bounds = computeBounds();
		text += other.text;
	}


	/**
	 * offset all the chars in this chunk by adding xOffset to each
	 * x position.  xOffset must be in text-space units.
	 */
	public void offsetBy(double xOffset) {
		// Adjust the string x-positions by 'xOffset'.
		for(int i = 0; i < charPositions.size(); ++i) {
			double prevPos = charPositions.get(i).doubleValue();
			charPositions.set(i, new Double(xOffset + prevPos));
		}
		width += xOffset;
		bounds = computeBounds();
	}


	/**
	 * This function handles the situation where two TextChunks are appended, and a
	 * space character may be inserted between them.   When this is called, len is
	 * in text-space units. 
	 */
	private void joinWithSpace(TextChunk other, double len) {
		// Both outlines are already transformed. Mapping their union back through the inverse
		// gives bounds in this chunk's text space that cover both chunks.
		GeneralPath gp1 = new GeneralPath(getOutline());
		gp1.append(other.getOutline(), true);
		
		// This is the same as len, but on glyph space.
		double lenAdjust = len;

		AffineTransform inputTransformInv = null;

		try {
			inputTransformInv = m_Transform.createInverse();
		} catch (NoninvertibleTransformException e) {
			if(Logger.isDebugEnabled())
				e.printStackTrace();
			// A singular transform falls back to identity, which leaves transformed lengths
			// unconverted.
			inputTransformInv = new AffineTransform();
		}

		Rectangle2D mergedBounds = inputTransformInv.createTransformedShape(gp1).getBounds2D();

		bounds = mergedBounds;
		updateCorners();

		// len is computed from baseline points, so it arrives in transformed units. deltaTransform
		// ignores translation because len is a distance.
		Point2D testPt = new Point2D.Double(len, 0);
		inputTransformInv.deltaTransform(testPt, testPt);
		lenAdjust = testPt.getX();

		// Now, append the spaceChar to our text.
		// The added char pos is 'width' because we append before
		// incrementing width.

		// These are very crude rules for making a space between two strings
		if (len > 0.3 * getTransformedSize()) {
			// A gap over 30% of the transformed font size adds a space; for size 10 that means a
			// gap over 3. The space is placed at the end of this chunk, before the gap.
			text += ' ';        
			charPositions.add(new Double(width));
		}

		// Update the cumulative length of this string.
		width += lenAdjust;  

		// Adjust the string x-positions by width of the previous string, plus the length of
		// the added space char.
		for(int i = 0; i < other.charPositions.size(); ++i) {
			double prevPos = other.charPositions.get(i).doubleValue();
			Point2D charPoint = new Point2D.Double(prevPos, 0);
			// Each position passes through the other chunk's transform and then this chunk's
			// inverse, so chunks drawn at different scales line up.
			other.m_Transform.deltaTransform(charPoint, charPoint);
			inputTransformInv.deltaTransform(charPoint, charPoint);
			charPositions.add(new Double(charPoint.getX() + width));
		}

		Point2D widthPt = new Point2D.Double(other.getWidth(), 0);
		other.m_Transform.deltaTransform(widthPt, widthPt);
		inputTransformInv.deltaTransform(widthPt, widthPt);

		width += widthPt.getX();            
		text += other.text;
	}


	/**
	 * Advances the endpoint of this chunk by a given number of unscaled text units.
	 * 
	 * @param unscaled amount to advance
	 */
	public void advance(double unscaled) {
		double amount = rotated ? -unscaled : unscaled;
		width += amount;
	}


	/**
	 * Trims this chunk to the characters whose marker intersects the given clip.
	 * Returns false if no character intersects it.
	 */
	public boolean trimToClip(Rectangle2D clip) {    	

		// A character counts as inside the clip only if the clip touches a marker in its middle
		// third, reaching up to half the ascent above the baseline. For example, a character
		// spanning 6 to 12 has its marker from 8 to 10, so grazing the character's edge does not
		// select it.
		Rectangle2D.Double arrow = new Rectangle2D.Double();

		double startTrimPos = -1;
		double endTrimPos = -1;

		int startTrimIdx = -1;
		int endTrimIdx = -1;

		for (int i = 0; i < charPositions.size(); ++i) {
			double charStart = charPositions.get(i);
			// The last character runs to the chunk width.
			double charLen = width - charStart;

			if (i < charPositions.size() - 1) {
				charLen = charPositions.get(i + 1) - charStart;
			}

			// Zero-width characters, such as ones at a repeated position, are passed over, so they
			// can neither start nor end the kept range.
			if (charLen <= 0) {
				continue;
			}

			if (rotated) {
				arrow.x = -(ascent + descent)/2;
				arrow.width = ascent + descent;
				arrow.y = - charStart - 2 * charLen / 3;
				arrow.height = charLen / 3;             
			} else {     
				arrow.x = charStart + charLen / 3;  // Center-ish
				arrow.width = charLen / 3;
				arrow.y = 0;  // Baseline
				arrow.height = ascent * 0.5;
			}

			Shape transformedArrow = m_Transform.createTransformedShape(arrow);

			boolean isOverlap = transformedArrow.intersects(clip);                             

			// Only the first unbroken run of matching characters is kept; the first miss after it
			// ends the scan.
			if (startTrimPos == -1) {
				if (isOverlap) {
					startTrimPos = charStart;
					startTrimIdx = i;    					
				}
			} else {
				if (!isOverlap) {
					endTrimPos = charStart;
					endTrimIdx = i; 
					break;
				}
			}
		}

		if (startTrimPos == -1) {
			return false;
		}
		if (endTrimPos == -1) {
			endTrimPos = width;
			// Text and charPositions indexes are assumed to match, so the character count ends the
			// range.
			endTrimIdx = text.length(); 
		}

		// The end index is exclusive, so the first character that missed is dropped.
		text = text.substring(startTrimIdx, endTrimIdx);
		charPositions = new Vector<Double>(charPositions.subList(startTrimIdx, Math.min(endTrimIdx, charPositions.size())));
		width = endTrimPos;

		// Rotated bounds run from the chunk start to the end of the kept characters; unrotated
		// bounds cover only the kept characters.
		if (rotated) {
			bounds = new Rectangle2D.Double(-(ascent + descent)/2,
					-width,
					descent + ascent,
					width);
		} else {
			bounds = new Rectangle2D.Double(startTrimPos,
					-descent,
					endTrimPos - startTrimPos, 
					descent + ascent);
		}
		updateCorners();
		return true;
	}


	public double getWidth() {
		return width;
	}


	/**
	 * Each chunk is compared only with the one before it, so input order decides what merges.
	 * Repeated characters are collapsed in place in every input chunk. Null or empty input yields
	 * an empty vector.
	 */
	public static Vector<TextChunk> mergeChunks(Vector<TextChunk> textChunks, boolean dirMatters) {

		// These are the chunks after they have been considered for merging.
		Vector<TextChunk> mergedChunks = new Vector<TextChunk>();

		if (textChunks != null && textChunks.size() > 0) {
			TextChunk theChunk = textChunks.get(0);
			mergedChunks.add(theChunk);
			theChunk.collapseRepeatedChars();
			for(int i = 1; i < textChunks.size(); ++i) {
				TextChunk currChunk = textChunks.get(i);
				currChunk.collapseRepeatedChars();
				if(sameAngle(theChunk, currChunk)) {
					// Duplicates must match in text and have baseline starts within 15% of the
					// transformed font size, which is 1.5 for size 10. A dropped duplicate still
					// becomes the reference for the next chunk.
					Line2D thisBaseline = currChunk.getBaseline();
					Line2D theBaseline = theChunk.getBaseline();
					// A chunk repeating the previous text with the baseline starting at the same place is dropped.
					if (!ColorUtil.isEqual(currChunk.getText(), theChunk.getText()) ||
							!(thisBaseline.getP1().distance(theBaseline.getP1()) <= 0.15 * theChunk.getTransformedSize())) {
						if(!verticallyOverlap(currChunk, theChunk)) {
							mergedChunks.add(currChunk);
						} else {
							// This is the gap from the end of the previous baseline to the start
							// of this one. It is negative when the baselines overlap; when
							// dirMatters is true, a negative gap always passes the join test
							// below.
							double len = thisBaseline.getP1().getX() - theBaseline.getP2().getX();
							if (!dirMatters) {
								len = Math.abs(len);
							}
							// Chunks join when the gap is at most 1.8 font sizes, for example 18
							// for a transformed size of 10.
							if(len <= theChunk.getTransformedSize() * 1.8) {
								theChunk.joinWithSpace(currChunk, len);
								// The merged chunk stays the one compared to the next.
								currChunk = theChunk;
							} else {
								mergedChunks.add(currChunk);
							}
						}
					}
				} else {
					mergedChunks.add(currChunk);
				}
				// Make this one the latest, to be compared to the next...
				theChunk = currChunk;  
			}
		}

		return mergedChunks;
	}


	private void collapseRepeatedChars() {
		// A character equal to the previous one is removed as an overprint when its start lies
		// within 15% of the untransformed font size. With fontSize 12 the limit is 1.8.
		for (int i = 1; i < text.length(); i++) {
			if (text.charAt(i) == text.charAt(i - 1)) {
				// Characters without a recorded position are never collapsed.
				if (i < charPositions.size()) {
					Double posi = charPositions.get(i);
					Double posi1 = charPositions.get(i - 1);
					if ((posi - posi1) <= 0.15 * fontSize) {
						charPositions.remove(i);
						text = text.substring(0, i).concat(text.substring(i + 1, text.length()));
						// Stepping back rechecks the same index, so three stacked copies collapse
						// to one.
						i--;
					}
				}
			}
		}
	}


	private void updateBaseline() {
		// The baseline runs along y=0 across the x extent of the bounds and is then transformed.
		Point2D.Double start = new Point2D.Double(bounds.getMinX(), 0);
		Point2D.Double end = new Point2D.Double(bounds.getMaxX(), 0);
		m_Transform.transform(start, start);
		m_Transform.transform(end, end);
		baseline = new Line2D.Double(start, end);
	}


	// Whenever the bounds change, or the transform changes,
	// this is called.
	private void updateCorners() {
		// Text space y grows upward, so the top edge uses maxY.
		topLeft = new Point2D.Double(bounds.getMinX(), bounds.getMaxY());
		topRight = new Point2D.Double(bounds.getMaxX(), bounds.getMaxY());
		bottomLeft = new Point2D.Double(bounds.getMinX(), bounds.getMinY());
		bottomRight = new Point2D.Double(bounds.getMaxX(), bounds.getMinY());
		m_Transform.transform(topLeft, topLeft);
		m_Transform.transform(topRight, topRight);
		m_Transform.transform(bottomLeft, bottomLeft);
		m_Transform.transform(bottomRight, bottomRight);
		// The angle follows the top edge in transformed space and lies between -pi and pi.
		angle = Math.atan2(topRight.getY() - topLeft.getY(), topRight.getX() - topLeft.getX());
		updateBaseline();
	}


	private Line2D getBaseline() {
		return baseline;
	}


	public Point2D.Double [] getCorners() {
		return new Point2D.Double [] {topLeft, topRight, bottomLeft, bottomRight};
	}
	
	

	/**
	 * Returns the outline of this text chunk, as a rectangle aligned with the underlying text showing operator.
	 * 
	 * @return the path describing the outline
	 */
	public Shape getOutline() {
		GeneralPath textPath = new GeneralPath();
		textPath.moveTo((float)topLeft.getX(), (float)topLeft.getY());
		textPath.lineTo((float)topRight.getX(), (float)topRight.getY());        					        					
		textPath.lineTo((float)bottomRight.getX(), (float)bottomRight.getY());
		textPath.lineTo((float)bottomLeft.getX(), (float)bottomLeft.getY());
		textPath.closePath();
		
		return textPath;
	}


	private double getTransformedSize() {
		// Measuring a font-size vector after the transform cancels translation. For example, a
		// uniform scale of 2 turns size 12 into 24.
		Point2D.Double p1 = new Point2D.Double(0, 0);
		Point2D.Double p2 = new Point2D.Double(fontSize, 0);
		m_Transform.transform(p1, p1);
		m_Transform.transform(p2, p2);
		return p1.distance(p2);
	}


	public String getText() {
		return text;
	}


	private boolean isNearZero(double d) {
		if (Math.abs(d) < 0.01) {
			return true;
		}
		return false;
	}
	
	
	private static boolean verticallyOverlap(TextChunk a, TextChunk b) {
		// Only the left edge's y range is compared.
		double aTop = Math.min(a.topLeft.y, a.bottomLeft.y);
		double aBottom = Math.max(a.topLeft.y, a.bottomLeft.y);
		double bTop = Math.min(b.topLeft.y, b.bottomLeft.y);
		double bBottom = Math.max(b.topLeft.y, b.bottomLeft.y);

		double minEnd = Math.max(aTop, bTop);
		double maxStart = Math.min(aBottom, bBottom);

		// If the range of the alignment is not empty		
		if(minEnd < maxStart) {
			// Check that the ranges are similar enough
			double fooA = (maxStart - minEnd) / (aBottom - aTop);
			double fooB = (maxStart - minEnd) / (bBottom - bTop);
			// Either ratio reaching the minimum is enough, so a short chunk lying fully inside a
			// tall one matches. For heights 10 and 4 sharing 4, the ratios are 0.4 and 1.0.
			return Math.max(fooA, fooB) >= MIN_OVERLAP_RATIO;
		}

		return false;
	}


	/**
	 * This never returns 0, even when a chunk is compared with itself; ties resolve by which chunk
	 * is the receiver.
	 */
	@Override
	public int compareTo(TextChunk o) {
		// Chunks with the same angle are ordered by their baselines; otherwise
		// chunks are ordered by their angle, unrotated chunks first.
		if(sameAngle(this, o)) {
			Line2D lineA = getBaseline();
			Line2D lineB = o.getBaseline();
			// Vertically overlapping chunks are treated as one line and ordered left to right; all
			// others are ordered by baseline y.
			if (verticallyOverlap(this, o)) {
				return (lineA.getX1() > lineB.getX1()) ? 1 : -1;					                		   
			}
			return (lineA.getY1() > lineB.getY1()) ? 1 : -1;
		}
		else {
			// Angles within 0.01 radian of zero count as unrotated.
			if (isNearZero(angle) && !isNearZero(o.angle)) {
				return -1;
			} else if (!isNearZero(angle) && isNearZero(o.angle)) {
				return 1;
			} else if (angle < o.angle) {

				return -1;
			} else {
				return 1;	
			}
		}
	}

	private static boolean sameAngle(TextChunk a, TextChunk b) {             
		// 0.05 radians is just under 3 degrees.
		if (Math.abs(a.angle - b.angle) < 0.05) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return "m_Text=" + text +                
				" ,m_StringWidth=" + width + 
				" ,m_OrigRect=" + bounds;
	}
}
