/*
 * Holds a shape outline together with its name, control points, scale and a public display order,
 * and serves them through the ShapeProvider methods; getShape returns the same outline as
 * getOutline.
 */
package com.solvalio.pdf;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.util.Vector;

public class NamedShape implements ShapeProvider {
	private String name;
	private Shape shape;
	private Point2D[] points;
	private double scale;
	// Display order of the shape
	public int order;
	
	/**
	 * Leaves order at 0 unless the public field is assigned later.
	 */
	public NamedShape(String name, Shape shape, Point2D[] points, double scale) {
		this.name = name;
		this.shape = shape;
		this.points = points;
		this.scale = scale;
	}
	
	public NamedShape(String name, Shape shape, Point2D[] points, double scale, int order) {
		this.name = name;
		this.shape = shape;
		this.points = points;
		this.scale = scale;
		this.order = order;
	}

	public Shape getOutline() {
		return shape;
	}

	public String getName() {
		return name;
	}

	public Point2D[] getPoints() {
		return points;
	}

	public double getScale() {
		return scale;
	}

	/**
	 * The Vector has exactly one element, the whole points array, not one element per point.
	 */
	public Vector getPointList() {
		Vector v = new Vector ();
		v.add (points);
		
		return v;
	}

	public Shape getShape() {
		return getOutline ();
	}
	
	public int getOrder () {
		return order;
	}
}
