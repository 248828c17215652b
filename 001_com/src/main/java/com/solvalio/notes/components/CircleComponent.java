/*
 * Gives circle annotations their own component type; it adds nothing of its own, so all behavior
 * comes from NotesAnnotationComponent.
 */
package com.solvalio.notes.components;

import com.solvalio.pdf.annotation.CircleAnnotation;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.geom.Point2D;

/**
 * Shows a circle annotation on its page.
 */
public class CircleComponent extends NotesAnnotationComponent {

	public CircleComponent(CircleAnnotation annotation, Point2D pageLoc, Viewer viewer) {
		super(annotation, pageLoc, viewer);
	}
}
