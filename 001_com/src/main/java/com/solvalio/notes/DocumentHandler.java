package com.solvalio.notes;

import java.io.File;

/**
 * Saves a viewer's document; a NotesViewer saves through the handler set with setDocumentHandler,
 * by default itself.
 */
public interface DocumentHandler {

	/**
	 * Saves the viewer's document to a file.
	 *
	 * @param viewer the viewer whose document is saved
	 * @param name the name the document is saved under
	 * @param file the file to write
	 * @return true when the document was saved
	 */
	public boolean saveDocument(NotesViewer viewer, String name, File file);
}
