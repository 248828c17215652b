package com.solvalio.viewer.events;

import com.solvalio.viewer.toolbar.Viewer;

/**
 * Told what happens to the document a viewer shows, and when the viewer's view changes (page,
 * zoom, size). Register with Viewer.addViewerListener.
 */
public interface ViewerListener {

	public void documentOpened(Viewer viewer);

	public void documentModified(Viewer viewer, boolean modified);

	public void documentSaved(Viewer viewer);

	public void documentPrinted(Viewer viewer);

	public void documentClosing(Viewer viewer);

	/**
	 * The view changed: another page, another zoom or a new size. Does nothing by default.
	 */
	public default void viewerUpdated(Viewer viewer) {
	}
}
