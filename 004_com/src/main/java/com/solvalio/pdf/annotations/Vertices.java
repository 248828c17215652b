package com.solvalio.pdf.annotations;

import com.solvalio.pdf.annotations.freetext.VertexPoint;

import java.awt.geom.Point2D;
import java.util.Vector;

/**
 * The vertices of an annotation's outline (a polygon, or a cloudy border). Adding or removing a
 * vertex, or moving one of its points, marks the list modified.
 */
public class Vertices {
	private Vector<VertexPoint> points = new Vector<VertexPoint>();
	private boolean modified = false;

	public void addVertex(double x, double y) {
		points.add(new VertexPoint(this, x, y));
		modified = true;
	}

	public Point2D getVertex(int index) {
		return points.get(index);
	}

	public int getVertexCount() {
		return points.size();
	}

	public void removeVertex(int index) {
		points.remove(index);
		modified = true;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}
}
