package com.solvalio.viewer.events.adapters;

import com.solvalio.viewer.events.ViewerListener;
import com.solvalio.viewer.toolbar.Viewer;

/**
 * A ViewerListener that does nothing; subclasses override the events they want.
 */
public abstract class ViewerAdapter implements ViewerListener {

	@Override
	public void documentOpened(Viewer viewer) {
	}

	@Override
	public void documentModified(Viewer viewer, boolean modified) {
	}

	@Override
	public void documentSaved(Viewer viewer) {
	}

	@Override
	public void documentPrinted(Viewer viewer) {
	}

	@Override
	public void documentClosing(Viewer viewer) {
	}

	@Override
	public void viewerUpdated(Viewer viewer) {
	}
}
