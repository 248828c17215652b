/*
 * Exposes a layout marker's content box and frame, and its auto-size and wrap flags.
 */
package com.solvalio.bb.layout3;

import com.solvalio.layout.LayoutMarker;

import java.awt.geom.Rectangle2D;

public interface Bounds extends LayoutMarker {

	Rectangle2D getContentBox();

	boolean isAutoSize();

	boolean isWrapped();

	Rectangle2D getFrame();

}
