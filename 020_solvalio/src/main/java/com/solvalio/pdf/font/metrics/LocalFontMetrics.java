package com.solvalio.pdf.font.metrics;

import com.solvalio.pdf.font.PdfFont;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;
import java.nio.charset.Charset;
import java.text.CharacterIterator;

/**
 * FontMetrics backed by a PDF font's font program instead of AWT font data. Integer results are
 * rounded. Ascent, descent, height and leading scale program values by point size, the max metrics
 * also divide by units per em, and character widths divide by 1000.
 */
public class LocalFontMetrics extends FontMetrics {
	private static final long serialVersionUID = -1L;

	private FontProgram fontData;
	private float fontSize;

	/**
	 * Creates a new instance of this class for the specified font. The font
	 * must be a PDF font, whose font program supplies the metrics.
	 * 
	 * @param theFont
	 *            The AWT font associated with this instance
	 */
	public LocalFontMetrics(Font theFont)

	{
		super(theFont);
		// The size is captured once for line metrics; the other methods read font.getSize2D() on
		// each call.
		fontSize = theFont.getSize2D();
		// Throws ClassCastException when theFont is not a PdfFont.
		fontData = ((PdfFont) theFont).getFontInfo().getFontProgram();
	}

	public int getLeading() {
		// The program value is per point of size. For example, 0.718 at 12 pt gives round(8.616) =
		// 9.
		return (int) Math.round(fontData.getLeading() * font.getSize2D());
	}

	public int getAscent() {
		return (int) Math.round(fontData.getAscent() * font.getSize2D());
	}

	public int getDescent() {
		return (int) Math.round(Math.abs(fontData.getDescent()) * font.getSize2D());
	}

	public int getHeight() {
		return (int) Math.round(fontData.getHeight() * font.getSize2D());
	}

	public int getMaxAscent() {
		// The bounding box is in font units. For example, maxY 900 with 1000 units per em at 12 pt
		// gives round(10.8) = 11.
		return (int) Math.round((fontData.getFontBBox().getMaxY() * font.getSize2D())
				/ fontData.getUnitsPerEm());
	}

	public int getMaxDescent() {
		// Keeps the sign of the box's minY, so a box reaching below the baseline gives a negative
		// value.
		return (int) Math.round((fontData.getFontBBox().getMinY() * font.getSize2D())
				/ fontData.getUnitsPerEm());
	}

	public int getMaxAdvance() {
		return (int) Math.round((fontData.getMaxAdvance() * font.getSize2D())
				/ fontData.getUnitsPerEm());
	}

	/**
	 * charWidth.
	 * 
	 * Computes the width of a single character code at the current font size.
	 * Returns 0 if the width cannot be determined.
	 * 
	 * @param codeChar
	 *            int the character code to measure
	 */
	public int charWidth(int codeChar) {
		try {
			//use standard glyph space unscaled
			return (int) Math.round(fontData.getCharWidth(codeChar)
					* font.getSize2D() / 1000.0f);
		} catch (Exception e) {
			return 0;
		}
	}// end charWidth

	/**
	 * charWidth.
	 * 
	 * This is a convenience method for computing the width of a single
	 * character.
	 * 
	 * @param theChar
	 *            char the character to measure
	 */
	public int charWidth(char theChar) {
		return charWidth((int) theChar);
	}// end charWidth

	/**
	 * stringWidth.
	 * 
	 * This is a convenience method for computing the width of a String.
	 * 
	 * @param str
	 *            String the text to measure
	 */
	public int stringWidth(String str) {
		char buf[] = new char[str.length()];
		str.getChars(0, buf.length, buf, 0);
		return (charsWidth(buf, 0, buf.length));

	}// end stringWidth

	/**
	 * charsWidth.
	 * 
	 * This is a convenience method for computing the width of an array of
	 * characters. The offset and length of the "logical substring" described in
	 * the characters is specified as arguments.
	 * 
	 * @param data
	 *            char[] the array of characters forming the logical string
	 * @param off
	 *            int the offset of the logical string
	 * @param len
	 *            int the length of the logical string
	 */
	public int charsWidth(char[] data, int off, int len) {
		// Each character is rounded before summing, so this can differ from measureString. Ten
		// characters of 6.672 give 70 here but 66.72 there.
		int total = 0;
		for (int j = off; (j < off + len); j++) {
			total = total + charWidth(data[j]);
		}
		return (total);

	}// end charsWidth

	/**
	 * bytesWidth.
	 * 
	 * This is a convenience method for computing the width of an array of
	 * bytes decoded as UTF-8. Only the bytes from the offset for the given
	 * length are measured.
	 * 
	 * @param data
	 *            byte[] the array of bytes forming the logical string
	 * @param off
	 *            int the offset of the logical string
	 * @param len
	 *            int the length of the logical string
	 */
	public int bytesWidth(byte[] data, int off, int len) {
		String text = new String(data, off, len, Charset.forName("utf-8"));
		return (stringWidth(text));

	}// end bytesWidth

	/**
	 * getWidths.
	 * 
	 * 
	 * This method creates and returns a new array of integers containing the
	 * display character widths for the first 256 characters at the current font
	 * and size.
	 * 
	 */
	public int[] getWidths() {
		int charwidths[] = new int[256];
		for (char ch = 0; (ch < 256); ch++) {
			charwidths[ch] = charWidth(ch);
		}

		return charwidths;

	}// end getWidths

	/**
	 * hasUniformLineMetrics.
	 * 
	 * Always returns true.
	 */
	public boolean hasUniformLineMetrics() {
		return true;

	}// end hasUniformLineMetrics

	/**
	 * toString.
	 * 
	 * Returns a string description of this local font metric.
	 */
	public String toString() {
		return (getClass().getName() + "[local: " + "font=" + getFont()
				+ "ascent=" + getAscent() + ", " + "descent=" + getDescent()
				+ ", " + "height=" + getHeight() + "]");

	}// end toString

	/**
	 * getLineMetrics
	 * 
	 * Returns line metrics computed locally from the font data; the text and
	 * context arguments are ignored.
	 * 
	 */
	public LineMetrics getLineMetrics(String str, Graphics context) {
		return new LocalFontLineMetrics(fontData, fontSize);

	}// end getLineMetrics

	/**
	 * getLineMetrics
	 * 
	 * Returns line metrics computed locally from the font data; the text and
	 * context arguments are ignored.
	 * 
	 */
	public LineMetrics getLineMetrics(String str, int beginIndex, int limit,
			Graphics context) {
		return new LocalFontLineMetrics(fontData, fontSize);

	}// end getLineMetrics

	/**
	 * getLineMetrics
	 * 
	 * Returns line metrics computed locally from the font data; the text and
	 * context arguments are ignored.
	 * 
	 */
	public LineMetrics getLineMetrics(char[] chars, int beginIndex, int limit,
			Graphics context) {
		return new LocalFontLineMetrics(fontData, fontSize);

	}// end getLineMetrics

	/**
	 * getLineMetrics
	 * 
	 * Returns line metrics computed locally from the font data; the text and
	 * context arguments are ignored.
	 * 
	 */
	public LineMetrics getLineMetrics(CharacterIterator ci, int beginIndex,
			int limit, Graphics context) {
		return new LocalFontLineMetrics(fontData, fontSize);

	}// end getLineMetrics

	/**
	 * getStringBounds.
	 * 
	 * This method uses the font metric data to compute and return the
	 * bounds of the entire text.
	 * 
	 * @param str
	 *            String the text from which the bounds are computed
	 * @param context
	 *            the context for the output device <b>ignored in this
	 *            implementation</b>.
	 */
	public Rectangle2D getStringBounds(String str, Graphics context) {
		int height = getHeight();
		int baseline = height - getDescent();

		float w = measureString(str);

		return new Rectangle2D.Float(0, baseline, w, height);
	}

	/**
	 * measureString.
	 * 
	 * @param text
	 *            String the text to measure
	 * 
	 * @return float the width of the specified text at the current font size.
	 */
	public float measureString(String text) {
		float w = 0;
		char ch;
		for (int i = 0; i < text.length(); i++) {
			ch = text.charAt(i);
			try {
				// A character whose width lookup throws adds nothing to the total.
				w += (fontData.getCharWidth(ch) * font.getSize2D() / 1000.0f);
			} catch (Exception e) {
			}
		}
		return w;

	}// end measureString

	/**
	 * getStringBounds.
	 * 
	 * This method uses the font metric data to compute and return the
	 * bounds of a portion of the supplied string, given by the indices of the
	 * beginning and ending positions.
	 * 
	 * @param str
	 *            String the text from which the bounds are computed
	 * @param beginIndex
	 *            int the zero-based start index
	 * @param limit
	 *            int the zero-based end index
	 * @param ctx
	 *            the context for the output device <b>ignored in this
	 *            implementation</b>.
	 */
	public Rectangle2D getStringBounds(String str, int beginIndex, int limit,
			Graphics ctx) {
		// limit is exclusive, and out-of-range indices throw StringIndexOutOfBoundsException.
		return (getStringBounds(str.substring(beginIndex, limit), ctx));

	}// end getStringBounds

	/**
	 * getStringBounds.
	 * 
	 * This method uses the font metric data to compute and return the
	 * bounds of the characters of the supplied array between the beginning
	 * and ending positions.
	 * 
	 * 
	 * @param str
	 *            char[] the characters from which the bounds are computed
	 * @param beginIndex
	 *            int the zero-based start index
	 * @param limit
	 *            int the zero-based end index
	 * @param ctx
	 *            the context for the output device <b>ignored in this
	 *            implementation</b>.
	 */
	public Rectangle2D getStringBounds(char[] str, int beginIndex, int limit,
			Graphics ctx) {
		String text = "";
		for (int i = beginIndex; i < limit; i++) {
			text += str[i];
		}
		return (getStringBounds(text, ctx));

	}// end getStringBounds

	/**
	 * getStringBounds.
	 * 
	 * Prints a warning and delegates to the super class.
	 * 
	 * 
	 * @param ci
	 *            CharacterIterator the characters from which the bounds are computed
	 * @param beginIndex
	 *            int the zero-based start index
	 * @param limit
	 *            int the zero-based end index
	 * @param context
	 *            the context for the output device
	 */
	public java.awt.geom.Rectangle2D getStringBounds(CharacterIterator ci,
			int beginIndex, int limit, Graphics context) {
		// This method and getMaxCharBounds delegate to FontMetrics rather than the font program.
		// They print a warning to standard output on every call.
		System.out
				.println("WARNING - FRC function in LocalFontMetrics - getStringBounds(CharacterIterator)");
		Rectangle2D val = super.getStringBounds(ci, beginIndex, limit, context);
		return val;
	}

	/**
	 * getMaxCharBounds.
	 * 
	 * Prints a warning and delegates to the super class.
	 * 
	 * 
	 * @param context
	 *            Graphics the context for the output device
	 */
	public Rectangle2D getMaxCharBounds(Graphics context) {
		System.out
				.println("WARNING - FRC function in LocalFontMetrics - getMaxCharBounds()");
		return super.getMaxCharBounds(context);
	}
}// end LocalFontMetrics
