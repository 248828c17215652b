package com.solvalio.render.graphics;

import com.solvalio.pdf.render.RenderContext;
import com.solvalio.render.ops.Operation;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.AffineTransform;

/**
 * A line of text drawn over page content with an AWT font, such as a message in place of a page
 * that failed to render. The text is centred on x with its baseline at y, in page space, and
 * turned by the given angle in degrees.
 */
public class TextOverlay extends Operation {

	private String text;
	private double x, y;
	private Font font;
	private Color color;
	private int angle;

	public TextOverlay(String text, double x, double y, Font font, Color color, int angle) {
		this.text = text;
		this.x = x;
		this.y = y;
		this.font = font;
		this.color = color;
		this.angle = angle;
	}

	@Override
	public void render(RenderContext canvas) {
		if (text == null || font == null) {
			return;
		}
		AffineTransform saved = canvas.graphics.getTransform();
		canvas.graphics.translate(x, y);
		// page space runs upwards, so the text is flipped back upright
		canvas.graphics.scale(1, -1);
		canvas.graphics.rotate(-Math.toRadians(angle));
		canvas.graphics.setFont(font);
		canvas.graphics.setColor(color);
		float width = (float) font.getStringBounds(text, canvas.graphics.getFontRenderContext()).getWidth();
		canvas.graphics.drawString(text, -width / 2, 0);
		canvas.graphics.setTransform(saved);
	}
}
