package com.solvalio.notes.components;

import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.Link;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.geom.Point2D;

/**
 * Shows a link annotation's area on its page.
 */
public class LinkComponent extends NotesAnnotationComponent {

	public LinkComponent(Link link, Point2D pageLoc, Viewer viewer) {
		super((Annotation) link, pageLoc, viewer);
	}
}
