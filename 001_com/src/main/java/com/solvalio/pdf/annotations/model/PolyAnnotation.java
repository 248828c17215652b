package com.solvalio.pdf.annotations.model;

/**
 * A polygon or polyline annotation, which may be a dimension (a measurement).
 */
public interface PolyAnnotation {

	boolean isDimension();
}
