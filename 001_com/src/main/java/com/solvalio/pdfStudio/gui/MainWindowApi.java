/*
 * Declares what the rest of the application may ask of the main window. This covers its frame and
 * the viewer panel for each tab, and opening, replacing, saving and closing documents. It also
 * covers preferences and recent files, toolbar, sidebar and full-screen state, and saving or
 * restoring a view state. Implementations own the frames and panels; BaseSplitPanel keeps a
 * reference to one as its host. The only code here is a static check of an installer compiler
 * variable.
 */
package com.solvalio.pdfStudio.gui;

import com.install4j.api.launcher.Variables;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.source.DocumentSource;
import com.solvalio.pdfStudio.history.RecentFiles;
import com.solvalio.pdfStudio.cloud.ServiceCredentials;
import com.solvalio.pdfStudio.prefs.AppPreferences;
import com.solvalio.pdfStudio.util.RecentFileAction;
import com.solvalio.pdfStudioViewer.controller.MainFrame;
import com.solvalio.viewer.toolbar.Viewer;
import com.solvalio.shared.outline.tree.BookmarkTree;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;

public interface MainWindowApi {
	JFrame getMainFrame();
	
	BookmarkTree getBookmarkTree();
	
	Rectangle getViewBounds(MainFrame frameState);
	
	ViewerHost getPanelAt(int tabIndex);

	boolean removePanel(ViewerHost panel, boolean doNotSuggest);

	void closeAllDocuments();

	void setMainFrame(JFrame frame);

	void reloadSettings();

	ViewerHost getCurrentPanel();

	/**
	 * Reads the install4j compiler variable logVersionMedia to tell whether this is the Windows Store build.
	 */
	static boolean isWindowsStoreVersion()	{
		try	{	
			String distributedVersion = Variables.getCompilerVariable("logVersionMedia"); 
			
			// Any casing of windowsstore anywhere in the value counts. A missing or null variable,
			// or any exception while reading it, gives false.
			return distributedVersion.toLowerCase().contains("windowsstore");
		}
		catch (Exception ex) {
			return false;
		}
	}

	ViewerHost createWindowPanel(Window window);

	void restoreViewState(MainFrame frameState);

	void setToolbarVisible(boolean visible);

	void setSidebarState(boolean left, boolean right);

	String getTitle();

	AppPreferences getPreferences();

	int getActivePageIndex();

	void setStatusText(String msg);

	void handleAction(ActionEvent e);

	void refreshLayout();
	
	void refreshTitle();

	boolean tryOpenDocument(NotesViewer panel, RecentFileAction nxtAction, boolean createNewTab);

	void closeCurrentDocument();

	int getViewMode();

	void showFileChooser(Viewer panel, FileFilter[] ff, FileFilter selectedFilter);

	boolean isFullScreen();

	boolean isEditingAllowed();

	boolean isActionEnabled(String actionName);
	
	void disposeFrame(JFrame frame);

	String getVersionName();

	void attachFrame(JFrame frame);

	RecentFiles getRecentFiles();

	String getLastPath();

	void replaceDocument(NotesViewer panel, PdfDocumentReader clone) throws PDFException;

	List<IPDFDocument> getOpenDocuments();
	
	boolean hasUnsavedChanges();
	
	void saveCurrentDocument();

	/**
	 * Writes the preferences, and the lists kept with them, to the settings folder.
	 */
	void save();
	
	void applyViewState(MainFrame frameState);

	int getDocumentIndex(NotesViewer panel);

	/**
	 * MainFrame serves as a saved view state here: getViewState returns one, and getViewBounds,
	 * restoreViewState and applyViewState take one back.
	 */
	MainFrame getViewState();

	ViewerHost openPdfPanelFor(NotesViewer panel, DocumentSource ds) throws PDFException;
	ViewerHost openPdfPanel(DocumentSource ds) throws PDFException;
	
	ServiceCredentials getToolbarModel();
	ServiceCredentials getSidebarModel();

	void setFingerMode(boolean on, boolean initial);

	AppPreferences getSettings();

}
