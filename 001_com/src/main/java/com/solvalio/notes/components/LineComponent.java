package com.solvalio.notes.components;

import com.solvalio.pdf.annotation.LineAnnotation;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.geom.Point2D;

/**
 * Shows a line, arrow or distance annotation on its page.
 */
public class LineComponent extends NotesAnnotationComponent {

	public LineComponent(LineAnnotation annotation, Point2D pageLoc, Viewer viewer) {
		super(annotation, pageLoc, viewer);
	}
}
