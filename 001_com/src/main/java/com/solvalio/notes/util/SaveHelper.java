package com.solvalio.notes.util;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.PDFException;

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
	 * Marks the document written to the file unchanged and makes that file its source, so a Save
	 * As leaves the document on the new file: a later Save, a reload and the title take it. The
	 * document keeps reading its objects from the data it was opened with.
	 */
	public static void afterSave(NotesViewer viewer, File file, PdfDocumentReader doc) throws PDFException {
		if (doc != null) {
			doc.setModified(false);
			doc.setSourcePath(file.getPath());
		}
	}
}
