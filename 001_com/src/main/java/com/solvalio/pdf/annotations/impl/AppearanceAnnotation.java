package com.solvalio.pdf.annotations.impl;

import java.awt.geom.Rectangle2D;

/**
 * An annotation whose appearance stream is drawn in a box of its own, which the viewer sets when
 * it places the annotation on a turned page (width and height swap on pages turned by 90 or 270).
 */
public interface AppearanceAnnotation {

	/**
	 * @param box the box at the origin, in points, the appearance is drawn in
	 */
	void setAppearanceBox(Rectangle2D box);
}
