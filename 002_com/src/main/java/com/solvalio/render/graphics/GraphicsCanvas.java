package com.solvalio.render.graphics;

import com.solvalio.pdf.render.RenderContext;

import java.awt.image.BufferedImage;

/**
 * A render context drawing into an image, for rendering pages to pictures.
 */
public class GraphicsCanvas extends RenderContext {

	public GraphicsCanvas(BufferedImage image) {
		super(image);
	}
}
