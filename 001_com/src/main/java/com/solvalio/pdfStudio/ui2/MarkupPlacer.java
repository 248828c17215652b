package com.solvalio.pdfStudio.ui2;

import com.solvalio.notes.components.NotesAnnotationComponent;
import com.solvalio.pdf.annotation.MarkupAnnotation;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.geom.Point2D;

/**
 * The component a markup annotation is placed with in the editor: it shows the annotation under
 * the pointer until it is put on a page.
 */
public class MarkupPlacer extends NotesAnnotationComponent {

	public MarkupPlacer(MarkupAnnotation annotation, Point2D pageLoc, Viewer viewer) {
		super(annotation, pageLoc, viewer);
	}
}
