package com.solvalio.notes.components;

import com.solvalio.pdf.annotation.FreeTextAnnotation;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.geom.Point2D;

/**
 * Shows a typewriter text annotation on its page.
 */
public class TypewriterComponent extends NotesAnnotationComponent {

	public TypewriterComponent(FreeTextAnnotation annotation, Point2D pageLoc, Viewer viewer) {
		super(annotation, pageLoc, viewer);
	}
}
