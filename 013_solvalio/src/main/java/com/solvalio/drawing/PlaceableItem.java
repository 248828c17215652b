/*
 * Adapts a Placeable to layout, using its bounds or, when those are null, the context's clip
 * bounds as the size to build.
 */
package com.solvalio.drawing;

import com.solvalio.word.WordException;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public class PlaceableItem implements LayoutItem {

	private Placeable placer;

	public PlaceableItem(Placeable placer) {
		this.placer = placer;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvalio.drawing.LayoutItem#buildElement(com.solvalio.drawing.RenderContext)
	 */
	@Override
	public Element2 buildElement(RenderContext context) throws WordException {
		Rectangle2D bounds = getBounds();
		if (bounds == null) {
			bounds =  context.getClipBounds();
		}

		AffineTransform at = context.getTransform();
		
		// build at the origin, sized by the current scaling factor
		Rectangle2D.Double transformBounds = new Rectangle2D.Double(0, 0, bounds.getWidth() * at.getScaleX(), bounds.getHeight() * at.getScaleY());
		return placer.build(context, transformBounds);
	}


	/* (non-Javadoc)
	 * @see com.solvalio.drawing.LayoutItem#getBounds()
	 */
	@Override
	public Rectangle2D getBounds() {
		return placer.getBounds();
	}
}
