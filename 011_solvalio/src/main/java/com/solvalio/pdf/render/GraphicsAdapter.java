package com.solvalio.pdf.render;

import java.awt.Graphics2D;

/**
 * A render context over the Graphics2D a widget appearance is drawn with.
 */
public class GraphicsAdapter extends RenderContext {

	public GraphicsAdapter(Graphics2D graphics) {
		super(graphics);
	}
}
