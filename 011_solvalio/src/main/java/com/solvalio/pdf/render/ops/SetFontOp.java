package com.solvalio.pdf.render.ops;

import com.solvalio.render.ops.Operation;
import com.solvalio.pdf.render.RenderContext;

/**
 * Tf in a content listing: selects the font resource of the given name. The font is resolved
 * into the state when the content is parsed, so drawing it changes nothing.
 */
public class SetFontOp extends Operation {

	private String fontName;

	public SetFontOp(String fontName) {
		this.fontName = fontName;
	}

	public String getFontName() {
		return fontName;
	}

	@Override
	public void render(RenderContext canvas) {
	}
}
