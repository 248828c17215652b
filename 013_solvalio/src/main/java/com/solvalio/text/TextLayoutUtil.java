/*
 * Helpers over java.awt.font text layout: one computes a line height from a TextLayout, and the
 * other builds a paragraph box wrapping a TextFlow.
 */
package com.solvalio.text;

import com.solvalio.layout2.BaseBox;
import com.solvalio.layout2.PaddedBox;
import com.solvalio.layout.boxes.text.TextFlow;

import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.text.AttributedCharacterIterator;

public class TextLayoutUtil {

	public static float getLineHeight (TextLayout layout) {
		// The line height is ascent plus descent plus leading, so 10 + 3 + 1 gives 14.
		return layout.getAscent() + layout.getDescent() + layout.getLeading();
	}
	
	public static BaseBox createParagraph (AttributedCharacterIterator it,
			FontRenderContext frc, float maxLineWidth) {
		PaddedBox box = new PaddedBox();
		// The TextFlow is given the box that contains it, so the box and its content refer to each
		// other.
		box.setContent(new TextFlow (it,frc,box));
		box.setMaxWidth(maxLineWidth);
		return box;
	}
	
}
