package com.solvalio.pdf.text;

import java.awt.geom.Rectangle2D;

/**
 * One glyph of a TextRun: the characters it shows, one or more (a merged glyph holds the
 * characters of all the glyphs merged into it), each with its advance for a font of size 1.
 * The character spacing is added after each character; an empty glyph has no advance.
 */
public class Glyph {
	private final char[] chars;
	private final double[] widths;

	/**
	 * An empty glyph.
	 */
	public Glyph() {
		this(new char[0], new double[0]);
	}

	/**
	 * @param chars the characters of the glyph
	 * @param widths the advance of each character for a font of size 1, as many as chars
	 */
	public Glyph(char[] chars, double[] widths) {
		this.chars = chars;
		this.widths = widths;
	}

	/**
	 * This glyph followed by the other one, as one glyph.
	 */
	public Glyph merge(Glyph other) {
		char[] c = new char[chars.length + other.chars.length];
		double[] w = new double[c.length];
		System.arraycopy(chars, 0, c, 0, chars.length);
		System.arraycopy(other.chars, 0, c, chars.length, other.chars.length);
		System.arraycopy(widths, 0, w, 0, widths.length);
		System.arraycopy(other.widths, 0, w, widths.length, other.widths.length);
		return new Glyph(c, w);
	}

	public int getCharCount() {
		return chars.length;
	}

	public boolean isEmpty() {
		return chars.length == 0;
	}

	public char[] getCharCodes() {
		return chars;
	}

	/**
	 * The distance from the left edge of the glyph to the start of character index.
	 */
	public double getOffsetOf(int index, double fontSize, double charSpacing) {
		double x = 0;
		for (int i = 0; i < index && i < widths.length; i++) {
			x += widths[i] * fontSize + charSpacing;
		}
		return x;
	}

	public double getAdvance(double fontSize, double charSpacing) {
		return getOffsetOf(chars.length, fontSize, charSpacing);
	}

	public double getMinX(double fontSize, double charSpacing) {
		return 0;
	}

	public double getMaxX(double fontSize, double charSpacing) {
		return getAdvance(fontSize, charSpacing);
	}

	/**
	 * The index of the character x falls in, 0 for x before the glyph, the character count for
	 * x past it.
	 */
	public int getStartIndex(double x, double fontSize, double charSpacing) {
		int i = 0;
		while (i < chars.length && getOffsetOf(i + 1, fontSize, charSpacing) <= x) {
			i++;
		}
		return i;
	}

	/**
	 * The number of characters that start before x.
	 */
	public int getEndIndex(double x, double fontSize, double charSpacing) {
		int i = 0;
		while (i < chars.length && getOffsetOf(i, fontSize, charSpacing) < x) {
			i++;
		}
		return i;
	}

	/**
	 * The glyph of count characters from start.
	 */
	public Glyph subGlyph(int start, int count) {
		char[] c = new char[count];
		double[] w = new double[count];
		System.arraycopy(chars, start, c, 0, count);
		System.arraycopy(widths, start, w, 0, count);
		return new Glyph(c, w);
	}

	/**
	 * Appends to run the characters of this glyph that the clip, in the coordinates of this
	 * glyph, overlaps horizontally, at their offset from the left edge; run is returned
	 * unchanged when it overlaps none.
	 */
	public TextRun crop(Rectangle2D clip, TextRun run) {
		double fontSize = run.getFontSize();
		double charSpacing = run.getCharSpacing();
		int start = getStartIndex(clip.getMinX(), fontSize, charSpacing);
		int end = getEndIndex(clip.getMaxX(), fontSize, charSpacing);
		if (end <= start) {
			return run;
		}
		return run.appendGlyph(subGlyph(start, end - start), getOffsetOf(start, fontSize, charSpacing));
	}
}
