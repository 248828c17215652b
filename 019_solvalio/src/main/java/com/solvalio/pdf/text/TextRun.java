package com.solvalio.pdf.text;

import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfString;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Vector;

/**
 * Represents a run of glyphs with a given initial position.
 * There is no ordering relationship defined for this class,
 * and no equals method.
 */
public class TextRun {
	private double descent;
	private double ascent;
	// The FontSize in text space
	private double fontSize;
	private double charSpacing;

	/**
	 * glyphs and offsets are parallel arrays and always have the same length. offsets[i] is the
	 * gap from the end of the previous glyph's advance to the left edge of glyph i, not an
	 * absolute position.
	 */
	private Glyph [] glyphs = new Glyph[0];
	private double [] offsets = new double[0];
	/** The gap appendGap leaves before the next glyph appended */
	private double pendingGap = 0;
	/** The transform given to transform, null before one is given */
	private AffineTransform transform;

	/**
	 * Constructs a TextRun from a single Glyph starting from 0.
	 * @param glyph
	 * @param fontSize
	 * @param charSpacing
	 * @param descent
	 * @param ascent
	 */
	public TextRun(Glyph glyph, double fontSize, double charSpacing, double descent, double ascent) {
		this(fontSize, charSpacing, descent, ascent);
		glyphs = new Glyph[1];
		glyphs[0] = glyph;
		offsets = new double[1];
		offsets[0] = 0;
	}


	/**
	 * Constructs an empty TextRun.
	 * @param fontSize
	 * @param charSpacing
	 * @param descent
	 * @param ascent
	 */
	public TextRun(double fontSize, double charSpacing, double descent, double ascent) {
		this.fontSize = fontSize;
		this.charSpacing = charSpacing;
		this.descent = descent;
		this.ascent = ascent;
	}

	/**
	 * Constructs the run of a shown text for a font of size 1, one glyph per character, each
	 * reaching to the offset of the next one. When the text has not one character per offset
	 * (a code shown as several characters), the text is one glyph over the whole width.
	 *
	 * @param text the characters shown
	 * @param width the advance of the whole text, spacing included
	 * @param offsets the Double offset of each character code from the start of the run
	 * @param ascent
	 * @param descent
	 * @param spaceWidth the advance of a space; the glyphs carry their own advances
	 */
	public TextRun(String text, double width, Vector offsets, double ascent, double descent, double spaceWidth) {
		this(1, 0, descent, ascent);
		int n = text.length();
		if (n == 0) {
			return;
		}
		double[] w = new double[n];
		if (offsets.size() == n) {
			for (int i = 0; i < n; i++) {
				double end = i + 1 < n ? ((Double) offsets.get(i + 1)).doubleValue() : width;
				w[i] = end - ((Double) offsets.get(i)).doubleValue();
			}
			glyphs = new Glyph[n];
			for (int i = 0; i < n; i++) {
				glyphs[i] = new Glyph(new char[] { text.charAt(i) }, new double[] { w[i] });
			}
			this.offsets = new double[n];
		} else {
			Arrays.fill(w, width / n);
			glyphs = new Glyph[] { new Glyph(text.toCharArray(), w) };
			this.offsets = new double[1];
		}
	}

	/**
	 * No error checking, this method trusts that arrays and values are consistent.
	 * 
	 * @param glyphs
	 * @param offsets
	 * @param descent
	 * @param ascent
	 * @param fontSize
	 * @param charSpacing
	 */
	private TextRun(Glyph [] glyphs, double [] offsets, double descent, double ascent,
			double fontSize, double charSpacing) {
		// The arrays are stored, not copied. Runs never write to them after construction, which
		// lets appendGlyph share the offsets array between runs.
		this(fontSize, charSpacing, descent, ascent);
		this.glyphs = glyphs;
		this.offsets = offsets;
	}


	/**
	 * Appends the given glyph with the given x offset.  This implies that the x offset
	 * of the glyph we are appending to is already determined in the coordinate system
	 * of the caller.  The offset is specified in text space where the origin is the 
	 * left edge of the first glyph of the run.
	 * 
	 * @param glyph
	 * @param x
	 * @return A new TextRun with this existing TextRun having glyph appended
	 */
	public TextRun appendGlyph(Glyph glyph, double x) {
		int length = glyphs.length;
		// A zero offset merges the glyph into the last one, so the glyph count and the offsets
		// array stay unchanged.
		if (x == 0 && length > 0) {
			Glyph[] newGlyphs = new Glyph[length];
			System.arraycopy(glyphs, 0, newGlyphs, 0, length);
			newGlyphs[length - 1] = newGlyphs[length - 1].merge(glyph);
			return new TextRun(newGlyphs, offsets, descent, ascent, fontSize, charSpacing);

		}

		Glyph [] newGlyphs = new Glyph[length + 1];
		System.arraycopy(glyphs, 0, newGlyphs, 0, length);
		newGlyphs[length] = glyph;

		double [] newOffsets = new double[length + 1];
		System.arraycopy(offsets, 0, newOffsets, 0, length);
		newOffsets[length] = x;
		return new TextRun(newGlyphs, newOffsets, descent, ascent, fontSize, charSpacing);
	}
	/**
	 * Returns the bounding rectangle of the characters of this run, in text space, for typographic purposes.
	 */
	public Rectangle2D getBounds() {
		// Starting at zero keeps the run origin inside the bounds. An empty run yields zero width
		// and a height of ascent + descent.
		double minX = 0;
		double maxX = 0;
		double curX = 0;
		for (int gi = 0; gi < glyphs.length; ++gi) {
			double left = curX + offsets[gi];
			double glyphMinX = glyphs[gi].getMinX(fontSize, charSpacing) + left;
			double glyphMaxX = glyphs[gi].getMaxX(fontSize, charSpacing) + left;
			minX = Math.min(minX, glyphMinX);
			maxX = Math.max(maxX, glyphMaxX);			
			// With offsets {0, 2} and advances 5 and 4, the glyphs start at 0 and 7.
			curX = left + glyphs[gi].getAdvance(fontSize, charSpacing);
		}
		return new Rectangle2D.Double(minX, -ascent, maxX - minX, ascent + descent);
	}
	
	/**
	 * Returns a new TextRun representing the portion of this TextRun that intersect the given
	 * clip in glyph space.
	 * 
	 * @param textClip Rectangle2D clip in text space
	 * @return
	 */
	public TextRun cropTo(Rectangle2D textClip) {
		TextRun newRun = new TextRun(fontSize, charSpacing, descent, ascent);
		double curX = 0;
		for (int i = 0; i < glyphs.length; ++i) {
			double left = curX + offsets[i];
			TextRun clipRun = new TextRun(fontSize, charSpacing, descent, ascent);
			// The clip is moved into the glyph's own coordinates by subtracting the glyph's left
			// edge.
			Rectangle2D.Double glyphClip = new Rectangle2D.Double(textClip.getX() - left, textClip.getY(), textClip.getWidth(), textClip.getHeight());  			
			TextRun clippedRun = glyphs[i].crop(glyphClip, clipRun);

			// The original gap is passed rather than the left edge, because offsets stay relative
			// to the previous glyph.
			newRun = newRun.appendRun(clippedRun, offsets[i]);
			curX = left + glyphs[i].getAdvance(fontSize, charSpacing);
		}
		return newRun;
	}



	/**
	 * Append the given other TextRun to this one, separating them by the given offset in text space.
	 * 
	 * @param other
	 * @param offset
	 * @return The new TextRun resulting from the concatenation of this text with the other
	 */
	private TextRun appendRun(TextRun other, double offset) {
		TextRun result = this;
		// A glyph cropped away entirely is replaced by an empty glyph that carries its gap, so the
		// gap still counts ahead of later glyphs.
		if (other.isEmpty() && offset != 0) {
			return result.appendGlyph(new Glyph(), offset);
		}
		for (int i = 0; i < other.glyphs.length; ++i) {
			result = result.appendGlyph(other.glyphs[i], offset + other.offsets[i]);
			// Only the first glyph of the other run takes the separating offset; the rest keep
			// their own offsets.
			offset = 0;
		}
		return result;
	}


	/**
	 * Returns an array of size 2 (start, end) containing the range of glyph indices
	 * overlapped by the given selection.
	 * 
	 * The given clip should be in glyph space.
	 * 
	 * @param textClip Rectangle2D clip in text space
	 * @return
	 */
	public int [] getCharRange(Rectangle2D textClip) {
		int startIndex = 0;
		int endIndex = 0;
		double minY = textClip.getMinY();
		double maxY = textClip.getMaxY();
		// If less than half of the height of this run's bounds are overlapped by the region's
		// top and bottom, it is discarded.
		double vertOverlap = (Math.min(descent, maxY) - Math.max(-ascent, minY)) * 2;
		// Worked example with ascent 8 and descent 2. A clip from y=-5 to 10 gives (2 - (-5)) * 2
		// = 14 >= 10, so it is kept. A clip from 0 to 10 gives (2 - 0) * 2 = 4, so it is discarded
		// and {0, 0} is returned.
		if (vertOverlap >= descent + ascent) {
			double minX = textClip.getMinX();
			for (int gi = 0; gi < glyphs.length; ++gi) {
				Glyph g = glyphs[gi];
				double glyphWidth = g.getAdvance(fontSize, charSpacing);
				double effectiveClipStart = minX - offsets[gi]; 
				// A clip that starts inside the gap before a glyph gives a negative value here,
				// and that glyph is still selected.
				if (effectiveClipStart < glyphWidth) {
					startIndex += g.getStartIndex(effectiveClipStart, fontSize, charSpacing);
					break; // This is the first overlapped glyph.   
				} else {
					startIndex += g.getCharCount();
					// The clip start is made relative to the end of this glyph's advance, which is
					// how the next glyph's offset is measured.
					minX = effectiveClipStart - glyphWidth;
				}
			}

			double maxX = textClip.getMaxX();
			for (int gi = 0; gi < glyphs.length; ++gi) {
				Glyph g = glyphs[gi];
				double glyphWidth = g.getAdvance(fontSize, charSpacing);
				double effectiveClipEnd = maxX - offsets[gi]; 
				// Unlike the start test this uses <=, so a clip ending exactly on a glyph's right
				// edge ends in that glyph. If no glyph is reached, the index is the total
				// character count.
				if (effectiveClipEnd <= glyphWidth) {
					endIndex += g.getEndIndex(effectiveClipEnd, fontSize, charSpacing);
					break; // This is the last overlapped glyph.   
				} else {
					endIndex += g.getCharCount();
					maxX = effectiveClipEnd - glyphWidth;
				}
			}
		}
		return new int[]{startIndex, endIndex};
	}

	/**
	 * Returns a new TextRun consisting of the text extending from 
	 * start over length characters.
	 * 
	 * @param start
	 * @param length
	 * @return
	 */
	public TextRun subRun(int start, int length) {
		if (start < 0 || length < 0) {
			throw new IllegalArgumentException("Invalid range");
		}
		TextRun result = new TextRun(fontSize, charSpacing, descent, ascent);
		int i = 0;
		while (i < glyphs.length && length > 0) {
			Glyph g = glyphs[i];
			// Glyphs lying wholly before start add nothing; start is counted down across them
			// below.
			if (start < g.getCharCount()) {
				int charEnd = Math.min(length, g.getCharCount() - start);
				Glyph piece = g.subGlyph(start, charEnd);
				double increaseX = g.getOffsetOf(start, fontSize, charSpacing);
				result = result.appendGlyph(piece, offsets[i] + increaseX);
				length -= charEnd;
			}
			start = Math.max(0, start - g.getCharCount());
			++i;
		}
		return result;
	}

	/**
	 * Returns the number of characters contained in the glyphs of this run.
	 * 
	 * @return
	 */
	public int getWidth() {
		int result = 0;
		for (int i = 0; i < glyphs.length; ++i) {
			result += glyphs[i].getCharCount();
		}
		return result;
	}

	/**
	 * Returns the operands (kerning numbers and strings) that render
	 * the text represented by this run.
	 * 
	 * @return
	 */
	public PdfArray toOperators() {
		PdfArray result = new PdfArray();
		for (int i = 0; i < glyphs.length; ++i) {
			if (offsets[i] != 0) {    			
				// TJ numbers are in thousandths, and a positive number moves the next glyph back.
				// So the gap is negated and divided by the font size: 2.5 at size 10 becomes -250.
				result.add(new PdfNumber(-offsets[i] / fontSize * 1000));
			}
			Glyph g = glyphs[i];
			// Empty glyphs, such as those left by cropping, contribute only their spacing.
			if (!g.isEmpty()) {
				result.add(new PdfString(g.getCharCodes()));
			}
		}
		return result;
	}



	public double getHeight() {
		return descent + ascent;
	}


	public double getAscent() {
		return ascent;
	}


	Glyph getGlyph(int gi) {
		return glyphs[gi];
	}

	double getOffset(int gi) {
		return offsets[gi];
	}

	int getGlyphCount() {
		return glyphs.length;
	}

	public boolean isEmpty() {
		// A run that holds only an empty placeholder glyph does not count as empty.
		if (offsets.length == 0) {
			return true;
		}
		return false;
	}

	public double getFontSize() {
		return fontSize;
	}

	public double getCharSpacing() {
		return charSpacing;
	}

	/**
	 * Appends the glyphs of the other run to this run, after the gap appendGap left.
	 */
	public void append(TextRun other) {
		TextRun result = appendRun(other, pendingGap);
		glyphs = result.glyphs;
		offsets = result.offsets;
		pendingGap = 0;
	}

	/**
	 * Leaves a gap of x in text space before the next glyph appended.
	 */
	public void appendGap(double x) {
		pendingGap += x;
	}

	/**
	 * Appends a glyph for the character with an advance of x in text space, after the gap
	 * appendGap left.
	 */
	public void appendChar(char c, double x) {
		TextRun result = appendGlyph(new Glyph(new char[] { c }, new double[] { x / fontSize }), pendingGap);
		glyphs = result.glyphs;
		offsets = result.offsets;
		pendingGap = 0;
	}

	/**
	 * @return the characters of the glyphs of this run.
	 */
	public String getText() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < glyphs.length; ++i) {
			text.append(glyphs[i].getCharCodes());
		}
		return text.toString();
	}

	/**
	 * Maps the run through the transform, after any transform given before: getShape gives its
	 * bounds in the space the transforms lead to.
	 */
	public void transform(AffineTransform at) {
		if (transform == null)
			transform = new AffineTransform(at);
		else
			transform.preConcatenate(at);
	}

	/**
	 * @return the bounds of the run (getBounds) mapped through the transforms given to transform.
	 */
	public Shape getShape() {
		return transform == null ? getBounds() : transform.createTransformedShape(getBounds());
	}
}
