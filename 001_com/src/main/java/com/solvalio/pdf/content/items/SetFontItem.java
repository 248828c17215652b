package com.solvalio.pdf.content.items;

import com.solvalio.pdf.objects.PdfObject;

/**
 * Tf: sets the font and size.
 */
public class SetFontItem extends PdfContentItem {

	private final PdfObject fontName;
	private final double size;

	public SetFontItem(PdfObject fontName, double size) {
		super("Tf"); //$NON-NLS-1$
		this.fontName = fontName;
		this.size = size;
	}

	/**
	 * @return the font operand, a name in a well-formed stream.
	 */
	public PdfObject getFontName() {
		return fontName;
	}

	public double getSize() {
		return size;
	}
}
