package com.solvalio.notes.components;

import com.solvalio.pdf.annotation.CaretAnnotation;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.geom.Point2D;

/**
 * Shows an insert text (caret) annotation on its page.
 */
public class CaretComponent extends NotesAnnotationComponent {

	public CaretComponent(CaretAnnotation annotation, Point2D pageLoc, Viewer viewer) {
		super(annotation, pageLoc, viewer);
	}
}
