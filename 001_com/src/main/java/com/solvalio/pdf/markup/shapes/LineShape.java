package com.solvalio.pdf.markup.shapes;

import com.solvalio.pdf.annotation.LineAnnotation;

import java.awt.geom.Point2D;

/**
 * The shape of a line annotation: a measurement when it is a dimension line with a Measure
 * dictionary, its length then given in the first distance unit.
 */
public class LineShape extends MeasurableShape {

	public LineShape(LineAnnotation annotation) {
		super(annotation);
	}

	public boolean hasMeasurement() {
		return ((LineAnnotation) getAnnotation()).isDimension() && hasMeasure();
	}

	/**
	 * The length, each axis scaled by the Measure's factor before the distance is taken, as the
	 * line's dimension text does, in the first distance unit.
	 */
	public double getLength() {
		LineAnnotation line = (LineAnnotation) getAnnotation();
		return Point2D.distance(line.getStartX() * line.getScaleX(), line.getStartY() * line.getScaleY(), line.getEndX() * line.getScaleX(),
				line.getEndY() * line.getScaleY()) * getDistanceConversion();
	}
}
