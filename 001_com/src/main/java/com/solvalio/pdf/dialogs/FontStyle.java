package com.solvalio.pdf.dialogs;

/**
 * The font of an annotation's text: its name and size, as the default appearance string gives
 * them ("/Helv 12 Tf 0 g"), with the bold and italic the font name tells and the underline and
 * strikethrough of the text.
 */
public class FontStyle {

	private final String fontName;
	private final float fontSize;
	private final boolean underline;
	private final boolean strikethrough;

	public FontStyle(String fontName, float fontSize, boolean underline, boolean strikethrough) {
		this.fontName = fontName;
		this.fontSize = fontSize;
		this.underline = underline;
		this.strikethrough = strikethrough;
	}

	/**
	 * The font of a default appearance string: the name and size of its Tf operator. A string
	 * without one gives Helvetica at 12 points; a default appearance has no underline or
	 * strikethrough.
	 */
	public static FontStyle fromAppearance(String defaultAppearance) {
		String name = "Helvetica"; //$NON-NLS-1$
		float size = 12;
		if (defaultAppearance != null) {
			String[] tokens = defaultAppearance.trim().split("\\s+"); //$NON-NLS-1$
			for (int i = 2; i < tokens.length; i++) {
				if (tokens[i].equals("Tf") && tokens[i - 2].startsWith("/")) { //$NON-NLS-1$ //$NON-NLS-2$
					name = tokens[i - 2].substring(1);
					try {
						size = Float.parseFloat(tokens[i - 1]);
					} catch (NumberFormatException e) {
						// the size stays 12
					}
				}
			}
		}
		return new FontStyle(name, size, false, false);
	}

	public String getFontName() {
		return fontName;
	}

	public float getFontSize() {
		return fontSize;
	}

	public boolean isBold() {
		return fontName.toLowerCase().contains("bold"); //$NON-NLS-1$
	}

	public boolean isItalic() {
		return fontName.toLowerCase().contains("italic") || fontName.toLowerCase().contains("oblique"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean isUnderline() {
		return underline;
	}

	public boolean isStrikethrough() {
		return strikethrough;
	}
}
