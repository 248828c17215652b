package com.solvalio.viewer.listeners;

import com.solvalio.o.f.OutputPreviewSettings;
import com.solvalio.viewer.toolbar.Viewer;

/**
 * A viewer listener (register with Viewer.addViewerListener) that is also told when the output
 * preview of the viewer's document changes. The document events do nothing unless overridden.
 */
public interface ViewerListener extends com.solvalio.viewer.events.ViewerListener {

	public void onOutputPreviewChanged(OutputPreviewSettings settings);

	@Override
	public default void documentOpened(Viewer viewer) {
	}

	@Override
	public default void documentModified(Viewer viewer, boolean modified) {
	}

	@Override
	public default void documentSaved(Viewer viewer) {
	}

	@Override
	public default void documentPrinted(Viewer viewer) {
	}

	@Override
	public default void documentClosing(Viewer viewer) {
	}
}
