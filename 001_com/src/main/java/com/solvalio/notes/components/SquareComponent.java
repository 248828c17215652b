package com.solvalio.notes.components;

import com.solvalio.pdf.annotation.SquareAnnotation;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.geom.Point2D;

/**
 * Shows a square or area highlight annotation on its page.
 */
public class SquareComponent extends NotesAnnotationComponent {

	public SquareComponent(SquareAnnotation annotation, Point2D pageLoc, Viewer viewer) {
		super(annotation, pageLoc, viewer);
	}
}
