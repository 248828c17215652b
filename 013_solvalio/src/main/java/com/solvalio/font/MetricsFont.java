package com.solvalio.font;

import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.text.font.encoding.CodeMapper;

/**
 * Supplies character advances, glyph widths and vertical metrics for a CID font, using a width
 * table and values copied from FontParams, and falls back to the average width when there is no
 * table. Width-table lookups take a scale: getScale() gives text-space results, while 1.0 gives
 * widths as fractions of 1000 units. Name and style queries are passed to the encoding as a
 * CodeMapper, and hasCidSet inspects the font dictionary.
 */
public abstract class MetricsFont extends PdfFont {
	protected WidthTable widths;
	int defaultWidth = 1000;
	int ascent = 880;
	int descent = -1000;
	/**
	 * -1 means no average width is known, and every fallback checks for it.
	 */
	int avgWidth = -1;

	protected MetricsFont(String id, TextFont theFont, CodeMapper theEncoding,
			PdfReference ref, FontParams fp) {
		super(id, theFont, theEncoding, ref);
		widths = fp.widths;
		defaultWidth = fp.defaultWidth;
		ascent = fp.ascent;
		descent = fp.descent;
		avgWidth = fp.avgWidth;
	}

	@Override
	public double getCharAdvance(char current, double previous) {
		// Without a width table, avgWidth 500 at scale 12 gives 6.0; with no average width either,
		// the caller's own advance is kept.
		if (widths == null) {
			if (avgWidth != -1) {
				return avgWidth * getScale() / 1000f;
			}

			return previous;
		}

		return widths.getWidth(current, getScale());
	}

	@Override
	protected boolean isDefined(char current) {
		return widths != null && widths.hasWidth(current);
	}
	
	protected boolean hasOutline(char current, double width) {
		double myWidth = avgWidth / 1000f;
		if (widths != null) {
			myWidth = widths.getWidth(current, 1.0f);
		}
		
		// Widths are compared in units of 1/1000 with a tolerance of 0.001.
		if (Math.abs(myWidth - width) < 0.001)
			return true;
		
		return false;
	}

	protected double getGlyphWidth(char current, double defaultWidth) {
		if (widths == null) {
			if (avgWidth != -1) {
				return avgWidth / 1000f;
			}

			return 0;
		}

		return widths.getWidth(current, 1.0f);
	}

	@Override
	public double getAverageWidth() {
		if (avgWidth != -1) {
			return avgWidth * getScale() / 1000f;
		} else {
			return (defaultWidth / 1000f) * getScale();
		}
	}

	@Override
	public boolean isCIDFont() {
		return true;
	}

	@Override
	public double[] getDefaultOffset() {
		// A missing-width value of 1 gives a horizontal offset of one default width (for example,
		// 1000/1000 at scale 10 gives 10); otherwise the y offset is the negated descent.
		if (getMissingWidth() == 1)
			return new double[] { defaultWidth/1000f * getScale(), 0 };
		
		return new double[] { 0, -getDescent() };
	}

	public double glyphDescent(char c) {
		// Returns the magnitude of the descent in units of 1000, the same for every character; for
		// example, -1000 gives 1.0.
		return Math.abs(descent / 1000f);
	}
	
	public String getFontName2() {
		// These accessors require encoding to be a CodeMapper; any other type throws
		// ClassCastException.
		return ((CodeMapper)encoding).getFontName();
	}
	
	public String getFamily() {
		return ((CodeMapper)encoding).getFamily();
	}
	
	public boolean isItalic() {
		return ((CodeMapper)encoding).isItalic();
	}
	
	public boolean isBold() {
		return ((CodeMapper)encoding).isBold();
	}
	
	public boolean isFixedPitch() {
		return ((CodeMapper)encoding).isFixedPitch();
	}
	
	public boolean hasCidSet() {
		// Follows DescendantFonts[0], then its FontDescriptor, given inline or by reference, to a
		// CIDSet entry; any exception along the way, such as a missing key or a wrong type, yields
		// false.
		try {
			PdfArray ar = (PdfArray) ((PdfDictionary)dictionary.resolve()).get("DescendantFonts");
			PdfDictionary cidFont = (PdfDictionary)ar.get(0);
			
			PdfDictionary fd = null;
			PdfObject pFontDescriptor = cidFont.get("FontDescriptor");
			if(pFontDescriptor instanceof PdfDictionary){
				fd = (PdfDictionary) pFontDescriptor;
			}else if(pFontDescriptor instanceof PdfReference){
				fd = (PdfDictionary) ((PdfReference)pFontDescriptor).resolve();
			}
			
			if (fd != null && fd.get("CIDSet") != null)
				return true;
		} catch (Exception e) {}

		return false;
	}
}
