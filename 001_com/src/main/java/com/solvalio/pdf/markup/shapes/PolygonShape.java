package com.solvalio.pdf.markup.shapes;

import com.solvalio.pdf.annotation.PolygonAnnotation;
import com.solvalio.pdf.annotations.InkPath;

import java.awt.geom.Point2D;

/**
 * The shape of a polygon annotation: a measurement when it is a dimension polygon with a Measure
 * dictionary, its area then given in the first area unit.
 */
public class PolygonShape extends MeasurableShape {

	public PolygonShape(PolygonAnnotation annotation) {
		super(annotation);
	}

	public boolean isMeasurement() {
		return ((PolygonAnnotation) getAnnotation()).isDimension() && hasMeasure();
	}

	/**
	 * The area inside the vertices (the shoelace sum), the axes scaled by the Measure's factors
	 * and the result by the factor of the first area unit.
	 */
	public double getArea() {
		PolygonAnnotation polygon = (PolygonAnnotation) getAnnotation();
		InkPath vertices = polygon.getVertices();
		if (vertices == null || vertices.getCount() < 3) {
			return 0;
		}
		double sum = 0;
		for (int i = 0; i < vertices.getCount(); i++) {
			Point2D p = vertices.getPoint(i);
			Point2D q = vertices.getPoint((i + 1) % vertices.getCount());
			sum += p.getX() * q.getY() - q.getX() * p.getY();
		}
		return Math.abs(sum) / 2 * polygon.getScaleX() * polygon.getScaleY() * getAreaConversion();
	}
}
