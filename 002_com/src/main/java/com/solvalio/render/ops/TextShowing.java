package com.solvalio.render.ops;

import com.solvalio.destinations.GraphicsState;
import com.solvalio.document.structure.OptionalContent;
import com.solvalio.font.FontBase;
import com.solvalio.pdf.render.RenderContext;
import com.solvalio.pdf.text.TextRun;

import java.awt.Stroke;
import java.awt.geom.AffineTransform;

/**
 * What Tj, ', " and TJ share: the state the text was read under, and showing a run of character
 * codes with the font at the current point, in the text render mode.
 */
abstract class TextShowing extends Operation {

	protected FontBase font;
	protected GraphicsState textState;
	protected AffineTransform transform;
	protected Stroke pen;
	protected OptionalContent optionalContent;

	TextShowing(com.solvalio.render.context.GraphicsState state, OptionalContent optionalContent) {
		com.solvalio.render.context.GraphicsState copy = (com.solvalio.render.context.GraphicsState) state.clone();
		font = copy.getFont();
		textState = copy.getTextState();
		transform = copy.getTransform();
		pen = copy.createStroke();
		this.optionalContent = optionalContent;
	}

	/**
	 * Each byte is one character code.
	 */
	protected static char[] toCodes(byte[] text) {
		char[] codes = new char[text.length];
		for (int i = 0; i < text.length; i++) {
			codes[i] = (char) (text[i] & 0xff);
		}
		return codes;
	}

	/**
	 * Shows the codes at the current point of the text state and moves the point past them.
	 */
	protected void show(RenderContext canvas, char[] codes) {
		AffineTransform textToPage = new AffineTransform(transform);
		textToPage.concatenate(textState.getTransform());
		textToPage.translate(textState.currentX, textState.currentY + textState.getRise());
		textToPage.scale(textState.getHorizontalScaling(), 1);
		canvas.shownText(font, codes, textState, textToPage);

		double width;
		if (textState.isFilled() || textState.isStroked()) {
			if (textState.isFilled()) {
				canvas.prepareFill();
			} else {
				canvas.prepareStroke();
			}
			AffineTransform saved = canvas.graphics.getTransform();
			canvas.graphics.transform(textToPage);
			width = font.drawText(codes, canvas, textState, pen, textToPage);
			canvas.graphics.setTransform(saved);
		} else {
			width = font.getTextWidth(codes, textState);
		}
		TextRun run = textState.isClip() ? font.getTextRun(codes, textState) : null;
		if (run != null && run.getBounds() != null) {
			// the glyph boxes of the text join the clip collected for ET; the run is for a font
			// of size 1 with y downwards
			AffineTransform saved = canvas.graphics.getTransform();
			canvas.graphics.transform(textToPage);
			canvas.graphics.scale(font.getSize(), -font.getSize());
			canvas.clipShape(run.getBounds());
			canvas.graphics.setTransform(saved);
		}
		textState.currentX += width * textState.getHorizontalScaling();
	}
}
