/*
 * Shared render state: clip bounds, a current transform that can be replaced and restored, and a
 * target.
 */
package com.solvalio.drawing;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public interface RenderContext {

	Rectangle2D getClipBounds();

	void setTransform(AffineTransform transform);

	void restoreState();

	AffineTransform getTransform();

	Object getTarget();
}
