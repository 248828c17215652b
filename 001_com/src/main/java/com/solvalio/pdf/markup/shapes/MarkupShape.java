package com.solvalio.pdf.markup.shapes;

import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.LineAnnotation;
import com.solvalio.pdf.annotation.PolyLineAnnotation;
import com.solvalio.pdf.annotation.PolygonAnnotation;

/**
 * The shape of an annotation on a page, as the status bar reads it: a line, a polyline or a
 * polygon shape gives its measurement; any other annotation is a plain shape.
 */
public class MarkupShape {

	private final Annotation annotation;

	protected MarkupShape(Annotation annotation) {
		this.annotation = annotation;
	}

	public Annotation getAnnotation() {
		return annotation;
	}

	/**
	 * The shape of an annotation: a LineShape for a line, a PolylineShape for a polyline, a
	 * PolygonShape for a polygon, else a plain shape; null for no annotation.
	 */
	public static MarkupShape of(Annotation annotation) {
		if (annotation == null) {
			return null;
		}
		if (annotation instanceof LineAnnotation) {
			return new LineShape((LineAnnotation) annotation);
		}
		// a polyline is a polygon that is not closed, so it is tested first
		if (annotation instanceof PolyLineAnnotation) {
			return new PolylineShape((PolyLineAnnotation) annotation);
		}
		if (annotation instanceof PolygonAnnotation) {
			return new PolygonShape((PolygonAnnotation) annotation);
		}
		return new MarkupShape(annotation);
	}
}
