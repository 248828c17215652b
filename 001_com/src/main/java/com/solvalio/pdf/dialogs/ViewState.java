package com.solvalio.pdf.dialogs;

import com.solvalio.viewer.toolbar.Viewer;

/**
 * Where a viewer stands in its document: the page shown and the zoom. Its location is written as
 * PDF open parameters ("page=3&zoom=150"), the form a document is opened at with "/A".
 */
public class ViewState {
	/** The client property a window keeps its last captured view state under. */
	public static final String KEY = "solvalio.viewState"; //$NON-NLS-1$
	public static final String PROPERTY_KEY = KEY;
	public static final String VIEW_STATE_KEY = KEY;

	private final int pageNumber;
	private final double zoom;

	public ViewState(int pageNumber, double zoom) {
		this.pageNumber = pageNumber;
		this.zoom = zoom;
	}

	/** The viewer's current page (1-based) and zoom (percent). */
	public static ViewState capture(Viewer viewer) {
		return new ViewState(viewer.getCurrentPageNumber(), viewer.getZoom());
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public double getZoom() {
		return zoom;
	}

	public String getLocation() {
		return "page=" + pageNumber + "&zoom=" + Math.round(zoom); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getPageLocation() {
		return getLocation();
	}
}
