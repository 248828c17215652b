package com.solvalio.pdf.markup.shapes;

import com.solvalio.pdf.annotation.PolyLineAnnotation;
import com.solvalio.pdf.annotations.InkPath;

import java.awt.geom.Point2D;

/**
 * The shape of a polyline annotation: a measurement when it is a dimension polyline with a
 * Measure dictionary, its total length then given in the first distance unit.
 */
public class PolylineShape extends MeasurableShape {

	public PolylineShape(PolyLineAnnotation annotation) {
		super(annotation);
	}

	public boolean isMeasurement() {
		return ((PolyLineAnnotation) getAnnotation()).isDimension() && hasMeasure();
	}

	/**
	 * The sum of the segments' lengths, each axis scaled by the Measure's factor.
	 */
	public double getTotalLength() {
		PolyLineAnnotation polyline = (PolyLineAnnotation) getAnnotation();
		InkPath vertices = polyline.getVertices();
		if (vertices == null) {
			return 0;
		}
		double total = 0;
		for (int i = 1; i < vertices.getCount(); i++) {
			Point2D p = vertices.getPoint(i - 1);
			Point2D q = vertices.getPoint(i);
			total += Point2D.distance(p.getX() * polyline.getScaleX(), p.getY() * polyline.getScaleY(), q.getX() * polyline.getScaleX(),
					q.getY() * polyline.getScaleY());
		}
		return total * getDistanceConversion();
	}
}
