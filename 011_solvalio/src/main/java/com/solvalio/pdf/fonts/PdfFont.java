/*
 * AWT Font whose bold, italic and metrics answers come from a FontFace.
 */
package com.solvalio.pdf.fonts;

import com.solvalio.pdf.support.FontStyles;

import java.awt.Font;
import java.awt.FontMetrics;

public class PdfFont extends Font {
	
	private FontFace fontFace;
	
	public PdfFont(FontFace fontFace, float fontSize) {
		super (fontFace.getFamilyName(), FontStyles.toAwtStyle(fontFace.isBold(), fontFace.isItalic()), (int) fontSize);
		
		// The superclass gets the size truncated to int; restoring pointSize keeps the fraction,
		// so 10.5 stays 10.5 in getSize2D.
		pointSize = fontSize;
		this.fontFace = fontFace;
	}

	@Override
	public boolean isBold() {
		return fontFace.isBold();
	}
	
	@Override
	public boolean isItalic() {
		return fontFace.isItalic();
	}

	public FontMetrics getFontMetrics() {
		return fontFace.getMetrics(getSize2D(), getTransform(), this);
	}

	public FontFace getFontFace() {
		return fontFace;
	}
}
