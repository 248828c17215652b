package com.solvalio.pdf;

import java.awt.Shape;
import java.awt.geom.Point2D;

/**
 * A named shape with a label and a category
 *
 */

public class TaggedShape extends NamedShape {
	
	/**
	 * Annotation label
	 */
	public String label;
	
	/**
	 * Annotation category
	 */
	public String category;
	
	public TaggedShape (int order, String label, String name, String category, Shape shape, Point2D[] points, double scale) {
		super (name, shape, points, scale);
		// Set here because the four-argument NamedShape constructor leaves order at 0.
		this.order = order;
		this.label = label;
		this.category = category;
	}

	public String getLabel() {
		return label;
	}

	public String getCategory() {
		return category;
	}
	
	/**
	 * Returns the name of the shape
	 */
	@Override
	public String toString() {
		// Returns the name, not the label.
		return getName();
	}
}
