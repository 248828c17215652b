package com.solvalio.pdf.util;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * A box turned by a rotation: the transform that draws the turned box onto the original one, and
 * the turned (width, height) vector. The absolute x and y of size are the width and height to draw
 * with; at a quarter turn they are the original height and width.
 */
public class RotatedBounds {
	public final AffineTransform transform;
	public final Point2D size;

	public RotatedBounds(AffineTransform transform, Point2D size) {
		this.transform = transform;
		this.size = size;
	}
}
