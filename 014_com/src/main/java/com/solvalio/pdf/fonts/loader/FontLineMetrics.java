/*
 * Line metrics for a FontEncoder at a given size. When the encoder has a font program, every value
 * is the program's value per 1000 units scaled by the size. Otherwise the constructor takes
 * ascent, descent and height from the resources' metrics, and the line getters use fixed fractions
 * of the size.
 */
package com.solvalio.pdf.fonts.loader;

import com.solvalio.graphics.text.FontMetrics2;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.fontfile.program.FontProgram;

import java.awt.font.LineMetrics;

public class FontLineMetrics extends LineMetrics {
	private float height;
	private float ascent;
	private float descent;
	private float leading;
	private float fontSize;
	private FontEncoder font;
	
	public FontLineMetrics(AnnotRect resources, FontEncoder font, float fontSize) {
		this.fontSize = fontSize;
		// Leading is always 20% of the size; for example, a size of 12 gives 2.4.
		leading = fontSize * .2f;
		this.font = font;
		
		FontProgram program = font.getFontProgram();
		if (program == null) {
			FontMetrics2 fm = null;
			try {
				// If this throws or returns null, ascent, descent and height stay 0.
				fm = resources.metricsFor(font.getEncoding(), fontSize, null);
			} catch (PDFException e) {
				e.printStackTrace();
			}
			
			if (fm != null) {
				ascent = (float) fm.getAscent();
				// Descent is stored as a positive distance.
				descent = (float) Math.abs(fm.getDescent());
				height = (float) fm.getHeight();
			}
		} else {
			ascent = fontSize * program.getAscender() / 1000;
			descent = Math.abs(fontSize * program.getDescender() / 1000);
			// Height here is the cap height, not ascent plus descent; for example, a cap height of
			// 700 at size 10 gives 7.
			height = fontSize * program.getCapHeight() / 1000;
		}
	}

	@Override
	public float getAscent() {
		return ascent;
	}

	@Override
	public int getBaselineIndex() {
		System.out.println("MultiFontLineMetrics.getBaselineIndex() - not implemented!"); //$NON-NLS-1$
		return 0;
	}

	@Override
	public float[] getBaselineOffsets() {
		System.out.println("MultiFontLineMetrics.getBaselineOffsets() - not implemented!"); //$NON-NLS-1$
		return null;
	}

	@Override
	public float getDescent() {
		return descent;
	}

	@Override
	public float getHeight() {
		return height;
	}

	@Override
	public float getLeading() {
		return leading;
	}

	@Override
	public int getNumChars() {
		return 0;
	}

	@Override
	public float getStrikethroughOffset() {
		// Without a program, fixed fractions of the size are used; here 26%. With a program, its
		// value is multiplied by the size and divided by 1000, as for the ascender.
		FontProgram program = font.getFontProgram();
		if (program == null)
			return fontSize * .26f;
		return fontSize * program.getStrikeoutPosition() / 1000;
	}

	@Override
	public float getStrikethroughThickness() {
		FontProgram program = font.getFontProgram();
		if (program == null)
			return fontSize * .05f;
		return fontSize * program.getStrikeoutThickness() / 1000;
	}

	@Override
	public float getUnderlineOffset() {
		FontProgram program = font.getFontProgram();
		// Without a program the underline sits 10% of the size below the baseline, a negative
		// offset; for example, -1.2 at size 12.
		if (program == null)
			return fontSize * -.10f;
		return fontSize * program.getUnderlinePosition() / 1000;
	}

	@Override
	public float getUnderlineThickness() {
		FontProgram program = font.getFontProgram();
		// Without a program the underline thickness is 5% of the size, the same default as the
		// strikethrough.
		if (program == null)
			return fontSize * .05f;
		return fontSize * program.getUnderlineThickness() / 1000;
	}
}
