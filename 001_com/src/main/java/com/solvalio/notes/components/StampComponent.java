/*
 * Gives stamp annotations their own component type; placing, scaling and painting all come
 * unchanged from NotesAnnotationComponent.
 */
package com.solvalio.notes.components;

import com.solvalio.pdf.annotation.StampAnnotation;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.geom.Point2D;

/**
 * Shows a stamp annotation on its page.
 */
public class StampComponent extends NotesAnnotationComponent {

	public StampComponent(StampAnnotation annotation, Point2D pageLoc, Viewer viewer) {
		super(annotation, pageLoc, viewer);
	}
}
