package com.solvalio.pdf.standardfonts;

import com.solvalio.pdf.font.LayerManager;
import com.solvalio.render.destinations.DocumentContext;

/**
 * What reading the content of a document's forms needs from the document: its images, fonts,
 * forms, patterns and color spaces, and the state of its optional content.
 */
public class RenderContext extends DocumentContext {

	public RenderContext(LayerManager layers) {
		super(layers);
	}

	/**
	 * @return the optional content states that decide which content is shown.
	 */
	public LayerManager getOptionalContentConfig() {
		return getRenderState();
	}
}
