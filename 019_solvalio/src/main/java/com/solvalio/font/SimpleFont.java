/*
 * Gives glyph widths, advances and vertical metrics for a font whose sizes come from a
 * FontDescriptor. It uses a per-code width table when there is one, or else a fixed width. The
 * constructor copies the descriptor's values into fields that the width methods read. charWidth
 * and getAdvance scale by getFontSize(), while unitWidth and matchesWidth work at size 1.
 */
package com.solvalio.font;

import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.text.font.info.FontInfo;

/**
 * An abstract font whose glyph widths come from a width table,
 * or from a fixed width when there is no table.
 */
public abstract class SimpleFont extends BaseFont {
	protected WidthTable widthTable;
	/**
	 * The constructor always replaces these starting values with values from fontDesc, so fontDesc
	 * must not be null.
	 */
	int defaultWidth = 1000;
	int verticalAdvance = 880;
	int descender = -1000;

	protected SimpleFont(String fontPath, FontProgram program, FontInfo fontInfo, PdfDictionary parent, FontDescriptor fontDesc) {
		super(fontPath, program, fontInfo, parent);
		
		widthTable = fontDesc.widths;
		defaultWidth = fontDesc.defaultWidth;
		verticalAdvance = fontDesc.verticalAdvance;
		descender = fontDesc.descent;
		fixedWidth = fontDesc.fixedWidth;
	}
	
	/**
	 * With no table, a fixedWidth of 600 at font size 12 gives 12*600/1000 = 7.2; when fixedWidth
	 * is -1, fallback is returned unchanged.
	 */
	public double charWidth(char code, double fallback) {
		if (widthTable == null) {
			if (fixedWidth != -1)
				return getFontSize() * fixedWidth / 1000f;
			else 
				return fallback;
		}
		
		return widthTable.getWidth(code, getFontSize());
	}
	
	
	protected boolean hasGlyph(char code) {
		if (widthTable == null) {
			return false;
		}
		
		if (widthTable.hasWidth(code)) {
			return true;
		}
		
		return false;
	}

	
	/**
	 * width must be given at font size 1, because the expected value is taken at size 1f; any
	 * difference under 0.001 counts as a match.
	 */
	protected boolean matchesWidth(char code, double width) {
		
		double expected = fixedWidth / 1000f;
		if (widthTable != null) {
			expected = widthTable.getWidth(code, 1f);
		}
		
		if (Math.abs(expected - width) < 0.001) {
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * With no table and fixedWidth -1 this returns 0 rather than a fallback, unlike charWidth.
	 */
	protected double unitWidth(char code, double defaultWidth) {
		if (widthTable == null) {
			if (fixedWidth != -1)
				return fixedWidth / 1000f;
			else 
				return 0;
		}
		return widthTable.getWidth(code, 1f); 
	}

	/**
	 * fixedWidth wins over defaultWidth even when a table exists; defaultWidth 1000 at size 10
	 * gives 10.
	 */
	public double getAdvance() {
		if (fixedWidth != -1)
			return fixedWidth * getFontSize() / 1000f;
		return defaultWidth * getFontSize() / 1000f;
	}
		
	@Override
	public boolean isSimple() {
		return true;
	}
	
	@Override
	public double[] getVerticalOrigin() {
		if (getWritingMode() == 1) {
			return new double[]{defaultWidth,0};
		}
		return new double[]{0,-getHeight()};
	}
	@Override
	public double getDescent(char rot) {
		// The absolute value turns descender thousandths into a positive descent, so -200 gives
		// 0.2.
		return Math.abs(descender / 1000f);
	}
	@Override
	public String getFontName() {
		// These accessors cast info to FontInfo and throw ClassCastException if it is anything
		// else.
		return ((FontInfo)info).getName();
	}

	@Override
	public String getCharset() {
		return ((FontInfo)info).getCharset();
	}
	
	public boolean isItalic() {
		return ((FontInfo)info).isItalic();
	}
	
	public boolean isBold() {
		return ((FontInfo)info).isBold();
	}
	
	public boolean isSerif() {
		return ((FontInfo)info).isSerif();
	}

	public boolean isSymbolic() {
		return ((FontInfo)info).isSymbolic();
	}
}
