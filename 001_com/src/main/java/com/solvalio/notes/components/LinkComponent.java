/*
 * A link annotation's component, also a NoReviewComponent, whose link action is edited in the link
 * properties dialog.
 */
package com.solvalio.notes.components;

import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.Link;
import com.solvalio.pdf.annotations.components.NoReviewComponent;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

/**
 * Shows a link annotation's area on its page.
 */
public class LinkComponent extends NotesAnnotationComponent implements NoReviewComponent {

	public LinkComponent(Link link, Point2D pageLoc, Viewer viewer) {
		// A Link that is not also an Annotation throws ClassCastException on this cast.
		super((Annotation) link, pageLoc, viewer);
	}

	/**
	 * Edits the link's action in the link properties dialog.
	 */
	public void editLink() {
		// Only a NotesViewer is marked modified, only when the dialog answers true; other viewers
		// still get the dialog.
		if (new LinkPropertiesDialog().showDialog(SwingUtilities.windowForComponent(this), Messages.bundle.getString("Properties"), annotation, viewer.getDocument()) && viewer instanceof NotesViewer) { //$NON-NLS-1$
			((NotesViewer) viewer).setModified(true);
		}
	}
}
