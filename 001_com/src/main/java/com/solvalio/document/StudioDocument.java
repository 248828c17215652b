package com.solvalio.document;

import com.solvalio.mb.icons.SizableIcon;
import com.solvalio.pdfStudio.gui.PageNavigationBar;
import com.solvalio.pdfStudio.prefs.AppPreferences;
import com.solvalio.pdfStudio.util.UndoRedoManager;
import com.solvalio.pdfStudioViewer.controller.PaywallPanel;
import com.solvalio.pdfStudioViewer.controller.ViewerController;

import java.awt.Image;

import javax.swing.JToggleButton;

/**
 * A document of the reader as its window and the controller see it: the controller it belongs
 * to, its side bar, title, thumbnail and the closing of the document.
 */
public interface StudioDocument {

	public ViewerController getController();

	public AppPreferences getPreferences();

	public PageNavigationBar getPageNavigationBar();

	public UndoRedoManager getUndoRedoManager();

	/**
	 * Makes this the active document of its window and brings the window's menus, toolbars and
	 * status up to date.
	 */
	public void activateDocument(boolean restoreZoom);

	public void toggleSideBar();

	public boolean isSideBarVisible();

	/**
	 * Reads the title from the document information, returned by getDocumentTitle.
	 */
	public void updateDocumentTitle();

	public String getDocumentTitle();

	public Image getThumbnail();

	public void clearThumbnail();

	public SizableIcon createThumbnailIcon();

	public PaywallPanel getBannerPanel();

	public void setInPlaceSave(boolean inPlace);

	public String getToolMode();

	public void setStopSelecting(boolean stopSelect);

	public JToggleButton getMarkerButton();

	/**
	 * Closes the document, asking to save changes; stopClosing is the answer already given for
	 * all documents, or null.
	 */
	public boolean promptAndClose(boolean closingApp, Boolean stopClosing);

	/**
	 * The answer given to the last save prompt, or null when none was asked.
	 */
	public Boolean getSaveAnswer();
}
