package com.solvalio.pdf.font;

import com.solvalio.pdf.util.FontStyles;

import java.awt.Font;
import java.awt.FontMetrics;

/**
 * Font whose bold and italic styles are taken from its font source.
 */
@SuppressWarnings("serial")
public class StyledFont extends Font {
	private FontSource descriptor;
	/**
	 * Constructor
	 */
	public StyledFont (FontSource fd, float size) {
		// AWT takes an int size, so 10.5 is truncated to 10 here. pointSize is then reset so
		// getSize2D returns 10.5.
		super(fd.getDisplayName(), FontStyles.toStyle(fd.isBold(), fd.isItalic()), (int) size);
		
		pointSize = size; // keeps the fractional point size
		descriptor = fd;
	}

	/**
	 * Returns true if the font has bold style.
	 */
	@Override
	public boolean isBold() {
		return descriptor.isBold();
	}


	/**
	 * Returns true if the font has italic style.
	 */
	@Override
	public boolean isItalic() {
		return descriptor.isItalic();
	}
	
	public FontMetrics getFontMetrics() {
		return descriptor.createMetrics(getSize2D(), getTransform(), (Font) this);
	}

	public FontSource getDescriptor() {
		return descriptor;
	}
}
