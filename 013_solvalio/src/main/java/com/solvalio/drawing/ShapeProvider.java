package com.solvalio.drawing;

import com.solvalio.word.shape.ShapeType;

import java.awt.Shape;

/**
 * Returns null for every shape type it is given.
 */
public class ShapeProvider {
	public Shape createShape(ShapeType shapeType) {
		return null;
	}
}
