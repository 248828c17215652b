package com.solvalio.xref;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;

/**
 * FontMetrics that measures text through a Font and a FontRenderContext,
 * caching the line metrics of the font.
 */
public class CachedFontMetrics extends FontMetrics {
	private Font font;
	private FontRenderContext renderContext;
	private int ascent;
	private int descent;
	private int leading;

	// this is a set of all characters in a char[], which is used to
	// quickly compute some metrics on a font.
	private static final char[] allChars = new char[256];
	static {
		for (int i = 0; i < 256; i++) {
			allChars[i] = (char) i;
		}
	}

	/**
	 * Constructs a CachedFontMetrics objects from a J2D font object.
	 * 
	 * @param font
	 *            the font to use.
	 * @param renderContext
	 *            the renderContext to use.
	 */
	public CachedFontMetrics(Font font, FontRenderContext renderContext) {
		super(font);
		this.font = font;
		this.renderContext = renderContext;

		LineMetrics lm = font.getLineMetrics(allChars, 0, allChars.length,
				renderContext);
		// The casts truncate, so an ascent of 11.8 is stored as 11.
		ascent = (int) lm.getAscent();
		descent = (int) lm.getDescent();
		leading = (int) lm.getLeading();
	}

	/**
	 * Returns the total advance width for the specified text string.
	 * 
	 * @param str
	 *            the text string to calculate the width of.
	 */
	@Override
	public int stringWidth(String str) {
		return (int) font.getStringBounds(str, renderContext).getWidth();
	}

	/**
	 * Returns the ascent of the font for this graphics context. The ascent is
	 * the distance from the top of a line of text to the baseline. The ascent
	 * is the standard unleaded height of the text.
	 * 
	 * @return the ascent of a line of text in points above the baseline.
	 */
	@Override
	public int getAscent() {
		return ascent;
	}

	/**
	 * Gets the maximum ascent of any line in this font. This class returns the
	 * cached ascent.
	 * 
	 * @return the maximum ascent of any line in this font.
	 */
	@Override
	public int getMaxAscent() {
		// No separate maximum is kept; this equals getAscent.
		return ascent;
	}

	/**
	 * Returns the descent of the font for this graphics context. The descent is
	 * the distance from the baseline to the bottom of a line of text. The
	 * descent does not include inter-line leading.
	 * 
	 * @return the descent of a line of text in points below the baseline.
	 */
	@Override
	public int getDescent() {
		return descent;
	}

	/**
	 * Gets the maximum descent of any line in this font. This class returns
	 * the cached descent.
	 * 
	 * @return the maximum descent of any line in this font.
	 */
	@Override
	public int getMaxDescent() {
		// No separate maximum is kept; this equals getDescent.
		return descent;
	}

	/**
	 * Returns the leading for the font.
	 * 
	 * @return the leading of the font in points.
	 */
	@Override
	public int getLeading() {
		return leading;
	}

	/**
	 * Get the maximum advance width of any char in the font, taken from the
	 * font's maximum character bounds.
	 */
	@Override
	public int getMaxAdvance() {
		return (int) font.getMaxCharBounds(renderContext).getWidth();
	}

	/**
	 * Returns the advance width of the specified character in the font
	 * associated with this cachedFontMetrics.
	 * 
	 * @param ch
	 *            the specified character.
	 * 
	 * @return the advance width of the specified character in points.
	 */
	@Override
	public int charWidth(char ch) {
		return (int) font.getStringBounds(new Character(ch).toString(), renderContext)
				.getWidth();
	}

	/**
	 * Return the total advance width for the specified char array range
	 * 
	 * @param data
	 *            the text char array.
	 * @param index
	 *            the start of the char array range.
	 * @param len
	 *            the length of the char array range.
	 */
	@Override
	public int charsWidth(char[] data, int index, int len) {
		// getStringBounds takes an end index, hence index+len.
		return (int) font.getStringBounds(data, index, index+len, renderContext).getWidth();
	}

}
