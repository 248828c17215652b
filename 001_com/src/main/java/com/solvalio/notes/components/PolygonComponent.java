/*
 * Narrows PolyComponent to polygon annotations; sizing, placing and painting come unchanged from
 * NotesAnnotationComponent.
 */
package com.solvalio.notes.components;

import com.solvalio.pdf.annotation.PolygonAnnotation;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.geom.Point2D;

/**
 * Shows a polygon annotation on its page.
 */
public class PolygonComponent extends PolyComponent {

	public PolygonComponent(PolygonAnnotation annotation, Point2D pageLoc, Viewer viewer) {
		super(annotation, pageLoc, viewer);
	}
}
