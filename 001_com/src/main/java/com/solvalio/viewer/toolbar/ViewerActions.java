/*
 * Static helpers that each forward one call to a Viewer instance and return its result unchanged.
 * The one exception is setViewerMode, which calls a static Viewer method instead.
 */
package com.solvalio.viewer.toolbar;

import com.solvalio.viewer.state.ViewerState;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.model.DocumentModel;

import java.awt.geom.Rectangle2D;

/**
 * This class provides static access to viewer methods.
 *
 */
public class ViewerActions {

	/**
	 * A static call, so the mode is set without reference to any particular viewer.
	 */
	public static void setViewerMode(int iMode) {
		Viewer.setMode(iMode);
	}

	public static ViewerState getViewerState(Viewer vwr) {
		return vwr.getState();
	}
	
	public static void refreshViewer(Viewer vwr) {
		vwr.refresh();
	}

	public static void setViewerTitle(Viewer vwr, String title) {
		// The first setTitle argument is passed as null in every call.
		vwr.setTitle(null, title);
	}

	public static boolean isViewerBusy(Viewer vwr) {
		return vwr.isBusy();
	}

	public static void setViewerFlag(Viewer vwr, boolean b) {
		vwr.setFlag(b);
	}

	public static void setViewerPage(Viewer vwr, int page) {
		vwr.setPage(page);
	}

	public static double getViewerZoom(Viewer viewer) {
		return viewer.getScale();
	}

	public static DocumentModel getViewerDocumentModel(Viewer viewer) {
		return viewer.getDocumentModel();
	}

	public static void copyViewerState(Viewer from, Viewer to) {
		to.copyStateFrom(from);
	}

	public static void resetViewer(Viewer bookmarkViewer) {
		bookmarkViewer.reset();
	}
	
	public static void fitViewer(Viewer vwr) {
		vwr.fit();
	}
	
	public static String getViewerName(Viewer vwr) {
		return vwr.getDisplayName();
	}
	
	public static void closeViewer(Viewer vwr) {
		vwr.close();
	}
	
	/**
	 * A null viewer counts as null without isNull ever being called.
	 */
	public static boolean isViewerNull(Viewer vwr) {
		if (vwr == null)
			return true;
		else
			return vwr.isNull();
	}
	
	public static double getViewerPageWidth(Viewer vwr, int iPage) {
		// The page is prepared first; the state is then asked for the width with 0 as the second
		// argument, not iPage.
		vwr.prepareForPage(iPage, true);
		return vwr.getState().getPageWidth(vwr, 0);
	}
	
	public static Rectangle2D getViewerBounds(Viewer vwr) {
		return vwr.getViewBounds();
	}

	public static void loadViewerDocument(Viewer viewer, IPDFDocument pdfDoc, boolean b) {
		viewer.loadDocument(pdfDoc, b);
	}

	public static void updateViewer(Viewer vwr) {
		vwr.update();
	}

	public static void setPageMode(Viewer vwr, String pageMode) {
		vwr.setPageMode(pageMode);
	}

}
