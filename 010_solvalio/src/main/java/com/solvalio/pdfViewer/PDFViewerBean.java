package com.solvalio.pdfViewer;

import com.solvalio.notes.NotesViewer;

import javax.swing.JPopupMenu;

/**
 * The viewer bean under the names its tools call.
 */
public class PDFViewerBean extends NotesViewer {

	/**
	 * The index, 0-based, of the page under a point of the glass pane, or -1.
	 */
	public int getPageByLocation(int x, int y) {
		return pageIndexAt(x, y);
	}

	/**
	 * The context menu of the pages.
	 */
	public JPopupMenu getPageContextMenu() {
		return createContextMenu();
	}
}
