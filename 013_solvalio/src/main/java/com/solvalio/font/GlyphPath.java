package com.solvalio.font;

import com.solvalio.destinations.GraphicsState;

/**
 * The glyph outlines a text font makes for a run of character codes, laid out with a graphics
 * state; the fonts subclass it with their own glyph sources.
 */
public abstract class GlyphPath {

	protected final GraphicsState state;

	protected GlyphPath(GraphicsState state) {
		this.state = state;
	}

	public GraphicsState getState() {
		return state;
	}
}
