package com.solvalio.page.view;

import com.solvalio.notes.view.NotesPagePanel;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * One page of a notes viewer that may be shown for reading only: while it is not interactive the
 * mouse does nothing on it.
 */
public class NotesPageView extends NotesPagePanel {

	/**
	 * @param viewContext the rendering hints the page is drawn with
	 * @param pageOptions the listener that hears mouse presses on the page; may be null
	 */
	public NotesPageView(IPDFPage page, Viewer viewer, RenderingHints viewContext, MouseListener pageOptions) {
		super(page, viewer, viewContext, pageOptions);
	}

	/**
	 * True when the page takes the mouse (tools, selection, links).
	 */
	protected boolean isInteractive() {
		return true;
	}

	/**
	 * The viewer the page's actions go to.
	 */
	public Viewer getViewer() {
		return viewer;
	}

	@Override
	protected void processMouseEvent(MouseEvent e) {
		if (isInteractive()) {
			super.processMouseEvent(e);
		}
	}

	@Override
	protected void processMouseMotionEvent(MouseEvent e) {
		if (isInteractive()) {
			super.processMouseMotionEvent(e);
		}
	}
}
