package com.solvalio.pdf.annotations;

import java.awt.geom.Point2D;
import java.util.List;

/**
 * The points of one path of an annotation (a stroke of an ink drawing, the vertices of a polygon),
 * in top-down page coordinates. The points are the annotation's own: moving one moves the path.
 */
public class InkPath {
	private final List<Point2D> points;

	public InkPath(List<Point2D> points) {
		this.points = points;
	}

	public int getCount() {
		return points.size();
	}

	public Point2D getPoint(int index) {
		return points.get(index);
	}
}
