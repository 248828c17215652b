/*
 * Gives callouts, which are free text annotations, their own component type; all showing is left
 * to the base component.
 */
package com.solvalio.notes.components;

import com.solvalio.pdf.annotation.FreeTextAnnotation;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.geom.Point2D;

/**
 * Shows a callout annotation on its page.
 */
public class CalloutComponent extends NotesAnnotationComponent {

	public CalloutComponent(FreeTextAnnotation annotation, Point2D pageLoc, Viewer viewer) {
		super(annotation, pageLoc, viewer);
	}
}
