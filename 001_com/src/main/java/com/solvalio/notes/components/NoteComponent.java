package com.solvalio.notes.components;

import com.solvalio.pdf.annotation.TextAnnotation;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.geom.Point2D;

/**
 * Shows a note annotation's icon on its page.
 */
public class NoteComponent extends NotesAnnotationComponent {

	public NoteComponent(TextAnnotation annotation, Point2D pageLoc, Viewer viewer) {
		super(annotation, pageLoc, viewer);
	}
}
