package com.solvalio.notes.text;

import java.awt.Font;

/**
 * A font a stamp draws its text with, kept by name, style and size.
 */
public class FontWrapper {
	private final Font font;

	public FontWrapper(Font font) {
		this.font = font;
	}

	public Font getFont() {
		return font;
	}

	public String getName() {
		return font.getName();
	}

	public int getStyle() {
		return font.getStyle();
	}

	public int getSize() {
		return font.getSize();
	}

	@Override
	public String toString() {
		return font.getName();
	}
}
