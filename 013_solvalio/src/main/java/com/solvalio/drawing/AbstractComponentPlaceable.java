/*
 * Turns a subclass-made picture into a drawable element: build asks createComponent for fresh
 * content on each call and wraps it with the given bounds, ignoring the render context.
 */
package com.solvalio.drawing;

import com.solvalio.graphics.picture.PictureContent;
import com.solvalio.word.WordException;

import java.awt.geom.Rectangle2D;

public abstract class AbstractComponentPlaceable implements Placeable {

	
	protected abstract PictureContent createComponent();

	/* (non-Javadoc)
	 * @see com.solvalio.drawing.Placeable#build(com.solvalio.drawing.RenderContext, java.awt.geom.Rectangle2D)
	 */
	@Override
	public Element2 build(RenderContext context, Rectangle2D bounds) throws WordException {
		PictureContent component = createComponent();

		return new ComponentElement(component, bounds);
	}

}
