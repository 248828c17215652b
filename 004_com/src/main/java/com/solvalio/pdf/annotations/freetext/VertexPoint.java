/*
 * Point with its own x and y that tells the Vertices it was built with that it changed whenever
 * setLocation moves it.
 */
package com.solvalio.pdf.annotations.freetext;

import com.solvalio.pdf.annotations.Vertices;

import java.awt.geom.Point2D;

public class VertexPoint extends Point2D {
	private double x;
	private double y;

	private Vertices vertices;

	public VertexPoint(Vertices vertices, double x, double y) {
		this.x = x;
		this.y = y;
		this.vertices = vertices;
	}

	@Override
	public double getX() {
		return x;
	}

	@Override
	public double getY() {
		return y;
	}

	@Override
	public void setLocation(double x, double y) {
		this.x = x;
		this.y = y;
		// Needs a non-null vertices from the constructor, or moving the point throws
		// NullPointerException.
		vertices.setModified(true);
	}
}
