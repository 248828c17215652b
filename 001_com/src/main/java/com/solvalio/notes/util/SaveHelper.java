package com.solvalio.notes.util;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.NotesViewer;

import java.io.File;

/**
 * The steps every save of a viewer's document takes around writing the file: before, the edit in
 * progress is ended and kept, so the file has it; after, the document is marked unchanged.
 */
public class SaveHelper {

	private SaveHelper() {
	}

	/**
	 * Ends the edit in progress (an open text box, an ink stroke) and keeps it. Form fields are
	 * left as they are, so a save while signing (formsEnabled false) writes them unchanged too.
	 * The writer has no compression option: the document is written as it is whatever compress
	 * says. Returns true: nothing here declines the save.
	 */
	public static boolean beforeSave(NotesViewer viewer, File file, PdfDocumentReader doc, boolean formsEnabled, boolean compress) {
		if (viewer != null) {
			viewer.finishEditing(false);
		}
		return true;
	}

	/**
	 * Marks the document written to the file unchanged.
	 */
	public static void afterSave(NotesViewer viewer, File file, PdfDocumentReader doc) {
		if (doc != null) {
			doc.setModified(false);
		}
	}
}
