/*
 * Supplies a container's child items, mirror flags, outer bounds and inner coordinate bounds.
 */
package com.solvalio.drawing;

import java.awt.geom.Rectangle2D;
import java.util.List;

public interface ContainerSource {

	List<? extends LayoutItem> getItems();

	boolean isMirrorY();

	boolean isMirrorX();

	Rectangle2D getBounds();
	
	Rectangle2D getInnerBounds();

}
