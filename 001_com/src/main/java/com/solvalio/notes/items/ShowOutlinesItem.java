package com.solvalio.notes.items;

import com.solvalio.viewer.toolbar.Viewer;
import com.solvalio.viewer.toolbar.nav.PaneItem;

/**
 * The item that shows the side panel with the bookmarks (outlines) of the document.
 */
public class ShowOutlinesItem extends PaneItem {

	public ShowOutlinesItem(Viewer viewer) {
		super(viewer, "Bookmarks"); //$NON-NLS-1$
	}
}
