/*
 * One laid-out piece of text: its characters, the TextLayout built from them, and its width and
 * height, all readable within this package.
 */
package com.solvalio.word.layout;

import java.awt.font.TextLayout;
import java.text.AttributedCharacterIterator;

public class TextLayoutRun {
	AttributedCharacterIterator text;
	float width;
	TextLayout layout;
	float height;
	
	TextLayoutRun(AttributedCharacterIterator text, float width, TextLayout layout, float height) {
		this.text = text;
		this.width = width;
		this.layout = layout;
		this.height = height;
	}
}
