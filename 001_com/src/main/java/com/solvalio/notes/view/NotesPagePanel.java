package com.solvalio.notes.view;

import com.solvalio.document.PdfPage;
import com.solvalio.notes.AnnotationLayer;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.ui.PagePanel;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseListener;

/**
 * One page of the notes viewer: drawn with the viewer's rendering hints, and reporting mouse
 * presses to the viewer's page listener. Once shown, its comments get their components.
 */
public class NotesPagePanel extends PagePanel {

	protected final Viewer viewer;
	private final RenderingHints renderOptions;

	public NotesPagePanel(IPDFPage page, Viewer viewer, RenderingHints renderOptions, MouseListener pageViewListener) {
		super((PdfPage) page);
		this.viewer = viewer;
		this.renderOptions = renderOptions;
		if (pageViewListener != null) {
			addMouseListener(pageViewListener);
		}
	}

	@Override
	public void addNotify() {
		super.addNotify();
		AnnotationLayer.attach(this, viewer);
	}

	@Override
	protected void paintPage(Graphics2D g2) {
		if (renderOptions != null) {
			g2.addRenderingHints(renderOptions);
		}
		super.paintPage(g2);
	}
}
