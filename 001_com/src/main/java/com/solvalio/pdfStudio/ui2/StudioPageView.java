package com.solvalio.pdfStudio.ui2;

import com.solvalio.notes.view.NotesPagePanel;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.RenderingHints;
import java.awt.event.MouseListener;

/**
 * One page of the editor's document frame and of the reader's document window: the notes
 * viewer's page, drawn with the viewer's rendering hints and reporting mouse presses to the
 * viewer's page listener.
 */
public class StudioPageView extends NotesPagePanel {

	public StudioPageView(IPDFPage page, Viewer viewer, RenderingHints renderOptions, MouseListener pageViewListener) {
		super(page, viewer, renderOptions, pageViewListener);
	}
}
