/*
 * Declares what a hosted dialog asks of the window that holds it: the open viewer, its settings
 * and preference objects, the quick access toolbar, error reporting, change notices and closing.
 * Implementers also handle action events.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.notes.NotesViewer;
import com.solvalio.pdfStudio.gui.ribbon.QuickAccessToolbar;
import com.solvalio.pdfStudio.prefs.AppPreferences;
import com.solvalio.pdfStudioViewer.controller.MainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public interface ViewerHost extends ActionListener {

	public NotesViewer getDocument();

	@Override
	public void actionPerformed(ActionEvent e);

	public MainFrame getAppSettings();

	public AppPreferences getDocumentOptions();

	public MainWindowApi getSettingsStore();

	public void reportError(String message, Throwable e);

	public QuickAccessToolbar getMenuLayout();

	public void notifyChanged();

	public void closeDialog();

}
