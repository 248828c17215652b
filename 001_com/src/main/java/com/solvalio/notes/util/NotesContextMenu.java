package com.solvalio.notes.util;

import com.solvalio.notes.NotesViewer;

import java.awt.Component;
import java.awt.Point;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * The menu a right click on a NotesViewer's page shows: paste what the clipboard holds (comments,
 * an image, files, text) onto the page at the click, and zoom in or out.
 */
public class NotesContextMenu extends JPopupMenu {

	private final NotesViewer viewer;
	private final JMenuItem pasteItem = new JMenuItem("Paste");
	private final JMenuItem zoomInItem = new JMenuItem("Zoom In");
	private final JMenuItem zoomOutItem = new JMenuItem("Zoom Out");
	private Component invoker;
	private int invokerX;
	private int invokerY;

	public NotesContextMenu(NotesViewer viewer) {
		this.viewer = viewer;
		pasteItem.addActionListener(e -> paste());
		zoomInItem.addActionListener(e -> viewer.zoomIn());
		zoomOutItem.addActionListener(e -> viewer.zoomOut());
		add(pasteItem);
		addSeparator();
		add(zoomInItem);
		add(zoomOutItem);
	}

	/**
	 * Shows the menu at a point; paste is offered only when the clipboard has something to paste.
	 */
	@Override
	public void show(Component invoker, int x, int y) {
		this.invoker = invoker;
		this.invokerX = x;
		this.invokerY = y;
		pasteItem.setEnabled(viewer.getDocument() != null && viewer.clipboardHasContent());
		super.show(invoker, x, y);
	}

	/**
	 * Pastes onto the page under the click, at the click (in that page's pixels); with no page
	 * there, onto the current page at its default place.
	 */
	private void paste() {
		Point p = SwingUtilities.convertPoint(invoker, invokerX, invokerY, viewer.getRootPane());
		int pageIndex = viewer.pageIndexAt(p.x, p.y);
		if (pageIndex < 0) {
			viewer.pasteFromClipboard();
			return;
		}
		Point loc = SwingUtilities.convertPoint(invoker, invokerX, invokerY, viewer.getPagePanel(pageIndex + 1));
		viewer.pasteIntoPage(loc, pageIndex);
	}
}
