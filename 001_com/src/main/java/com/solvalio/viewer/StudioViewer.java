package com.solvalio.viewer;

import com.solvalio.mb.icons.SizableIcon;
import com.solvalio.pdfStudio.gui.AnnotationToolbarPanel;
import com.solvalio.pdfStudio.gui.StudioApp;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.util.UndoRedoManager;

import java.awt.Image;

import javax.swing.JToggleButton;

/**
 * A document of the editor as its window and the application see it: the application it belongs
 * to, its side panes, undo state, thumbnail and the closing of the document.
 */
public interface StudioViewer extends StatusBarViewer {

	public void addNavigationListener(com.solvalio.pdf.view.PageNavigator listener);

	public void addViewerListener(com.solvalio.viewer.events.ViewerListener listener);

	public StudioApp getStudio();

	public AppSettings getSettings();

	public UndoRedoManager getUndoRedoManager();

	public void updateUndoState(boolean isAdd);

	public void togglePanes();

	public boolean arePanesHidden();

	public JToggleButton getSideToggleButton();

	public JToggleButton getSideToggleButtonState();

	/**
	 * Reads the PDF/A conformance of the document, returned by getConformance.
	 */
	public void readConformance();

	public String getConformance();

	public Image getThumbnail();

	public void clearThumbnail();

	public SizableIcon createIcon();

	public AnnotationToolbarPanel getBannerPanel();

	public void setIncrementalSave(boolean incrementalSave);

	public String getDefaultTool();

	public void setActionSuppressed(boolean suppressed);

	public boolean canCloseView();

	public boolean closeView();

	/**
	 * Closes the document, asking to save changes unless the prompts are suppressed; saveAnswer
	 * is the answer already given for all documents, or null.
	 */
	public boolean closeAll(boolean suppressSavePrompts, Boolean saveAnswer);

	/**
	 * The answer given to the last save prompt, or null when none was asked.
	 */
	public Boolean getSaveAnswer();
}
