/*
 * Shows one string of one-byte codes at the text position held when the operator was read, using
 * the inherited show.
 */
package com.solvalio.render.ops;

import com.solvalio.document.structure.OptionalContent;
import com.solvalio.pdf.render.RenderContext;
import com.solvalio.render.context.GraphicsState;

/**
 * Tj, ' and ": shows a string.
 */
public class ShowTextOperation extends TextShowing {

	private char[] codes;

	public ShowTextOperation(byte[] text, GraphicsState state, OptionalContent optionalContent) {
		super(state, optionalContent);
		codes = toCodes(text);
	}

	@Override
	public void render(RenderContext canvas) {
		if (font == null || isHidden(optionalContent)) {
			return;
		}
		double startX = textState.currentX;
		textState.currentX = canvas.textStart(textState.getTransform(), startX, textState.currentY);
		show(canvas, codes);
		canvas.textEnded(textState.currentX);
		// Put back so a later replay, such as text collection, starts from the same x.
		textState.currentX = startX;
	}
}
