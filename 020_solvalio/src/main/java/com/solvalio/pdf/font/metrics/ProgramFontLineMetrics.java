/*
 * Turns an OpenType font program's metrics into AWT line metrics for one point size. Ascent,
 * descent, leading and height are fixed when the object is built, with ascent and descent scaled
 * from 1000 units. Underline and strikethrough figures are recomputed on each call as the size
 * times the program's value.
 */
package com.solvalio.pdf.font.metrics;

import java.awt.font.LineMetrics;

public class ProgramFontLineMetrics extends LineMetrics {
	private OpenTypeFontProgram fontData;
	private float size, height, ascent, descent, leading;

	public ProgramFontLineMetrics (OpenTypeFontProgram fontData, float size) {
		this.fontData = fontData;
		this.size = size;

		// Calculate the metrics.
		ascent = (size * fontData.getAscent()) / 1000F;
		// Math.abs keeps descent as a positive distance below the baseline.
		descent = (size * Math.abs(fontData.getDescent())) / 1000F;
		// Leading does not come from the font program; it is 0.2 times the size, so 2.0 at size
		// 10.
		leading = size * 0.2f;
		// Example: size 10 with ascent 750 and descent -250 gives 7.5 + 2.5 + 2.0 = 12.0.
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
