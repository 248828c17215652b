package com.solvalio.notes.fonts;

/**
 * One entry of a font list: the PDF name of the font and the name shown for it.
 */
public class FontItem {
	private final String fontName;
	private final String displayName;

	public FontItem(String fontName, String displayName) {
		this.fontName = fontName;
		this.displayName = displayName;
	}

	public FontItem(String fontName) {
		this(fontName, fontName);
	}

	/**
	 * The font's PDF name, such as Helvetica-Bold
	 */
	public String getFontName() {
		return fontName;
	}

	@Override
	public String toString() {
		return displayName;
	}
}
