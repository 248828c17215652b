/*
 * Read-only view of a shape's bounds, visibility, fill, selection and stroke width.
 */
package com.solvalio.drawing;

import java.awt.geom.Rectangle2D;

public interface ShapeFlags {

	Rectangle2D getBounds();
	
	boolean isVisible();
	
	boolean isFilled();
	
	boolean isSelected();

	double getStrokeWidth();

}
