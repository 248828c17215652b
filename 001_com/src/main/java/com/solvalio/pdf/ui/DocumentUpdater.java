package com.solvalio.pdf.ui;

import com.solvalio.viewer.toolbar.Viewer;
import com.solvalio.viewer.gui.view.DocumentView;
import com.solvalio.pdf.dom.IPDFDocument;

/**
 * Utilities for updating a viewer document.
 *
 */
public class DocumentUpdater {
	/**
	 * Applies the viewer's current document to its document view, if there is
	 * a document.
	 *
	 * @param viewer
	 */
	public static void updateDocument(Viewer viewer) {
		IPDFDocument document = (viewer.getDocument());
		// Without a document the view is left unchanged.
		if (document != null) {
			applyDocument(viewer, document);
		}
	}

	/**
	 * Applies a new document to the viewer.
	 * @param viewer
	 * @param document
	 */
	private static void applyDocument(Viewer viewer, IPDFDocument document) {
		DocumentView model = (DocumentView) viewer.getDocumentView();

		model.setDocument(document, null);

		// toggle anti-aliasing; reflow when it changed and the page view mode is not 1
		model.reflow(model.setAntiAliasing(!model.isAntiAliasing()) && viewer.getPageViewMode() != 1);
	}
}
