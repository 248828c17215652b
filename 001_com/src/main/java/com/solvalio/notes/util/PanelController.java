package com.solvalio.notes.util;

import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.panels.impl.NotesCommentsPanel;
import com.solvalio.pdf.ui.comments.CommentTree;

/**
 * Keeps a viewer's comments panel in step with the viewer: when the viewer moves to another page,
 * the panel's list scrolls to that page's comments.
 */
public class PanelController {

	private final NotesCommentsPanel panel;
	private final NotesViewer viewer;

	public PanelController(NotesCommentsPanel panel, NotesViewer viewer) {
		this.panel = panel;
		this.viewer = viewer;
		viewer.addPropertyChangeListener("page", e -> showPage());
	}

	private void showPage() {
		if (panel.getAnnotationTree() instanceof CommentTree && viewer.getPageCount() > 0) {
			((CommentTree) panel.getAnnotationTree()).scrollToPage(viewer.getCurrentPage() - 1);
		}
	}
}
