package com.solvalio.pdf.font;

import com.solvalio.core.metrics.ScaledFontMetrics;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.fontdata.truetype.TrueTypeFontInfo;

import java.awt.font.LineMetrics;

/**
 * Line metrics for one PDF font at one size. Ascent, descent, height and leading are fixed when it
 * is built; the underline and strikethrough values are recomputed on each call.
 */
public class FontLineMetrics extends LineMetrics {
	private float height, ascent, descent, leading, fontSize;
	private PdfFont font;

	/**
	 * Creates the line metrics of a font at the given size.
	 * 
	 * @param docContext
	 * @param font
	 * @param fontSize
	 */
	public FontLineMetrics(DocumentContext docContext, PdfFont font, float fontSize) {

		this.fontSize = fontSize;
		// Leading is always 20% of the size, e.g. 2.4 at 12pt.
		this.leading = this.fontSize * .2f;
		this.font = font;

		// Use the TrueTypeFontInfo to get the ascent and descent
		TrueTypeFontInfo ttfInfo = font.getGlyphLayout();
		if (ttfInfo == null) {
			ScaledFontMetrics fontMetrics = null;
			try {
				fontMetrics = docContext.getScaledMetrics(font.getBaseFont(), fontSize, null);
			} catch (PDFException e) {
				e.printStackTrace();
			}
			// If the scaled metrics lookup throws or returns null, ascent, descent and height stay
			// 0.
			if (fontMetrics != null) {
				ascent = (float) fontMetrics.getAscent();
				descent = (float) Math.abs(fontMetrics.getDescent());
				height = (float) fontMetrics.getHeight();
			}
		} else {
			// Glyph layout values are in 1000-unit glyph space, e.g. ascent 800 at size 12 gives
			// 9.6. Descent is stored as a positive magnitude.
			ascent = fontSize * ttfInfo.getAscent() / 1000;
			descent = Math.abs(fontSize * ttfInfo.getDescent() / 1000);
			height = fontSize * ttfInfo.getHeight() / 1000;
		}
	}

	@Override
	public float getHeight() {
		return height;
	}

	@Override
	public float getAscent() {
		return ascent;
	}

	@Override
	public float getDescent() {
		return descent;
	}

	@Override
	public float getLeading() {
		return leading;

	}

	public int getNumChars() {
		return 0;
	}

	public float[] getBaselineOffsets() {
		System.out.println("MultiFontLineMetrics.getBaselineOffsets() - not implemented!");
		return null;
	}

	public int getBaselineIndex() {
		System.out.println("MultiFontLineMetrics.getBaselineIndex() - not implemented!");
		return 0;
	}

	@Override
	public float getUnderlineOffset() {
		// Use the TrueTypeFontInfo to get the underline position
		TrueTypeFontInfo ttfInfo = font.getGlyphLayout();
		// Without a glyph layout, the offset, thickness and strikethrough values are fixed
		// fractions of the size.
		if (ttfInfo == null) {
			return fontSize * -.1f;
		} else {
			return (float) (fontSize * (ttfInfo.getUnderlineOffset()));
		}
	}

	@Override
	public float getUnderlineThickness() {
		// Use the TrueTypeFontInfo to get the underline thickness
		TrueTypeFontInfo ttfInfo = font.getGlyphLayout();
		if (ttfInfo == null) {
			return fontSize * 0.05f;
		} else {
			return (float) (fontSize * ttfInfo.getUnderlineThickness());
		}
	}

	@Override
	public float getStrikethroughOffset() {
		// Use the TrueTypeFontInfo to get the strikethrough position
		TrueTypeFontInfo ttfInfo = font.getGlyphLayout();
		if (ttfInfo == null) {
			return fontSize * 0.26f;
		} else {
			return (float) (fontSize * ttfInfo.getStrikethroughOffset());
		}
	}

	@Override
	public float getStrikethroughThickness() {
		// Use the TrueTypeFontInfo to get the strikethrough thickness
		TrueTypeFontInfo ttfInfo = font.getGlyphLayout();
		if (ttfInfo == null) {
			return 0.05f * fontSize;
		} else {
			return (float) (fontSize * (ttfInfo.getStrikethroughThickness()));
		}
	}
}
