/*
 * Collects, for one PdfFont, the set of characters reported through addUsedChar, with an embedded
 * flag copied from the font at construction that setEmbedded can later change without touching the
 * font.
 */
package com.solvalio.pdf.render;

import com.solvalio.graphics.font.PdfFont;

import java.util.HashSet;
import java.util.Set;

public class FontUsage {
	private PdfFont font;
	private Set<Character> usedChars;
	private boolean embedded;

	public FontUsage(PdfFont f) {
		this.font = f;
		this.usedChars = new HashSet<Character>();
		this.embedded = f.isEmbedded();
	}

	public PdfFont getFont() {
		return font;
	}

	public Set<Character> getUsedChars() {
		return usedChars;
	}

	public void addUsedChar(char c) {
		this.usedChars.add(new Character(c));
	}

	public boolean isEmbedded() {
		return embedded;
	}

	public void setEmbedded(boolean embedded) {
		this.embedded = embedded;
	}

}
