package com.solvalio.pdf;

import java.awt.Shape;
import java.util.Vector;

/**
 * The interface allows custom classes to contain shapes
 *
 */

public interface ShapeProvider {
	public Shape getShape();
	public String getName();
	/**
	 * NamedShape returns its Point2D array as a single Vector element.
	 */
	public Vector getPointList();
}
