package com.solvalio.pdf.xfa.annotation;

/**
 * A measuring annotation (distance, perimeter, area). A linked one keeps its measurement in step
 * with the scale of the measure dialog.
 */
public interface MeasureAnnotation {

	public boolean isLinked();

	public void setLinked(boolean linked);
}
