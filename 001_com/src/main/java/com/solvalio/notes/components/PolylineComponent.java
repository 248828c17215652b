/*
 * Narrows PolyComponent to polyline annotations; NotesAnnotationComponent sizes it from the
 * annotation's rectangle and paints or outlines it.
 */
package com.solvalio.notes.components;

import com.solvalio.pdf.annotation.PolyLineAnnotation;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.geom.Point2D;

/**
 * Shows a polyline annotation on its page.
 */
public class PolylineComponent extends PolyComponent {

	public PolylineComponent(PolyLineAnnotation annotation, Point2D pageLoc, Viewer viewer) {
		super(annotation, pageLoc, viewer);
	}
}
