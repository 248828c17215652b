package com.solvalio.drawing;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws the wrapped element, then draws an overlay on top of it at the overlay's own offset
 *
 */
public class OffsetOverlay extends DelegatingElement {

	
	private PositionedElement overlay;

	public OffsetOverlay(Element2 inner, PositionedElement overlay) {
		super(inner);
		this.overlay = overlay;
	}

	@Override
	public void draw(Graphics2D graphics) {

		super.draw(graphics);
		AffineTransform at = graphics.getTransform();
		// The translation is undone straight after, so only the overlay is shifted.
		graphics.translate(overlay.getOffsetX(), overlay.getOffsetY());
		overlay.draw(graphics);
		graphics.setTransform(at);
	}

	@Override
	public List<Element2> getChildren() {
		// Reports the wrapped element's children followed by the overlay's children.
		List<Element2> children = new ArrayList<>(super.getChildren());
		children.addAll(overlay.getChildren());
		return children;
	}


}
