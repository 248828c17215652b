package com.solvalio.viewer.toolbar.nav;

import com.solvalio.viewer.toolbar.Viewer;

/**
 * The item that shows the side panel with the page thumbnails.
 */
public class ThumbnailsItem extends PaneItem {

	public ThumbnailsItem(Viewer viewer) {
		super(viewer, "Pages"); //$NON-NLS-1$
	}
}
