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

	/**
	 * The component an element of the page's content is shown with, at the location (the page
	 * view's pixels); a subclass may give some elements components of its own.
	 */
	protected com.solvalio.pdf.xfa.components.ElementComponent createElementComponent(com.solvalio.pdf.xfa.text.TextElement fld,
			java.awt.geom.Point2D location, Viewer viewer) {
		return (com.solvalio.pdf.xfa.components.ElementComponent) fld.createComponent(location, viewer);
	}

	/**
	 * Shows an element of the page's content on the page, at its place at the viewer's zoom.
	 */
	public com.solvalio.pdf.xfa.components.ElementComponent addElement(com.solvalio.pdf.xfa.text.TextElement element) {
		double scale = viewer.getZoom() / 100.0;
		java.awt.geom.Point2D location = new java.awt.geom.Point2D.Double(element.getBounds().getX() * scale,
				element.getBounds().getY() * scale);
		com.solvalio.pdf.xfa.components.ElementComponent component = createElementComponent(element, location, viewer);
		add(component);
		revalidate();
		repaint();
		return component;
	}
}
