package com.solvalio.pdf.ui;

import com.solvalio.viewer.toolbar.Viewer;

import java.awt.Cursor;
import java.awt.event.KeyEvent;

/**
 * A tool that takes over a page view while it is active: it is set as the view's tool with its own
 * cursor, and Escape ends it. By default it clears the selection when it starts and claims every
 * point of the view.
 */
public abstract class PageViewTool implements AnnotationTool {

	protected Viewer viewer;
	protected PageView pageView;

	@Override
	public void activate(Viewer viewer, PageView pageView) {
		viewer.getSelectionHandler().clearSelection();
		attach(viewer, pageView, Cursor.CROSSHAIR_CURSOR);
	}

	/**
	 * Sets this tool on the page view with the given predefined cursor.
	 */
	protected void attach(Viewer viewer, PageView pageView, int cursor) {
		this.viewer = viewer;
		this.pageView = pageView;
		pageView.setTool(this);
		pageView.setCursor(Cursor.getPredefinedCursor(cursor));
	}

	@Override
	public void deactivate() {
		if (pageView != null) {
			pageView.setCursor(Cursor.getDefaultCursor());
			pageView.setTool(null);
		}
	}

	@Override
	public boolean isEditing() {
		return false;
	}

	@Override
	public boolean handlesPoint(int x, int y) {
		return true;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			cancel();
		}
	}
}
