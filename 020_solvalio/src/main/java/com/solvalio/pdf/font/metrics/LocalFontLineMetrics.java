/*
 * Builds AWT line metrics from a font program at one point size. The constructor computes ascent,
 * descent, leading and height once from values in 1000-unit glyph space. The underline and
 * strikethrough values are multiplied by the size on each call, without dividing by 1000.
 */
package com.solvalio.pdf.font.metrics;

import java.awt.font.LineMetrics;

public class LocalFontLineMetrics extends LineMetrics {
	private FontProgram fontData;
	private float size, height, ascent, descent, leading;

	public LocalFontLineMetrics (FontProgram fontData, float size) {
		this.fontData = fontData;
		this.size = size;

		// Calculate the metrics.
		ascent = (size * fontData.getAscent()) / 1000F;
		// Descent is kept positive: a font descent of -200 at size 10 becomes 2.0.
		descent = (size * Math.abs(fontData.getDescent())) / 1000F;
		// Leading is always a fifth of the point size, whatever the font program says.
		leading = size * 0.2f;
		// Example: at size 12 with ascent 800 and descent -200, height is 9.6 + 2.4 + 2.4 = 14.4.
		height = ascent + descent + leading;

	}

	public float getHeight () {
		return height;
	}

	public float getAscent () {
		return ascent;
	}

	public float getDescent () {
		return descent;
	}

	public float getLeading () {
		return leading;
	}

	public float getUnderlineOffset () {
		return (size * fontData.getUnderlineOffset());
	}

	public float getUnderlineThickness () {
		return (size * fontData.getUnderlineThickness());
	}

	public float getStrikethroughOffset () {
		return size * fontData.getStrikethroughOffset();
	}

	public float getStrikethroughThickness () {
		return size * fontData.getStrikethroughThickness();
	}

	public int getNumChars () {
		return 0;
	}

	public float[] getBaselineOffsets () {
		// not implemented
		System.out.println("LocalFontLineMetrics.getBaselineOffsets() - not implemented (null)!");
		return null;
	}

	public int getBaselineIndex () {
		// not implemented
		System.out.println("LocalFontLineMetrics.getBaselineIndex() - not implemented (default value)!");
		return 0;
	}

}
