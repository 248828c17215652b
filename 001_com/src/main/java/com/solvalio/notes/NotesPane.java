package com.solvalio.notes;

import com.solvalio.pdfStudioViewer.controller.ViewerController;

/**
 * A document pane of the reader's or the editor's main window: it knows the application that
 * opened it, which finds the window that shows it and holds the favourite commands.
 */
public interface NotesPane {

	public ViewerController getMainWindow();
}
