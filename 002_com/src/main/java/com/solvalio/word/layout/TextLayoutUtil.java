/*
 * Text measuring helpers. A layout's line height is ascent plus descent plus leading. A text block
 * is one TextRun inside a Spacer that is justified to the given width.
 */
package com.solvalio.word.layout;

import com.solvalio.layout.text2.Drawable;
import com.solvalio.layout.text2.Spacer;
import com.solvalio.layout.text3.TextRun;

import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.text.AttributedCharacterIterator;

public class TextLayoutUtil {

	public static float measureLayoutHeight(TextLayout layout) {
		return layout.getAscent() + layout.getDescent() + layout.getLeading();
	}
	
	public static Drawable createTextBlock(AttributedCharacterIterator it, FontRenderContext frc, float width) {
		Spacer textBlock = new Spacer();
		TextRun run = new TextRun(it, frc);
		textBlock.addItem(run);
		textBlock.justify(width);
		
		return textBlock;
	}
}
