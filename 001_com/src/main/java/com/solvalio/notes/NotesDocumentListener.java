package com.solvalio.notes;

import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.dom.IPDFPage;

import java.io.File;

/**
 * Hears a NotesViewer's document being opened, saved and closed, and its annotations being added,
 * removed and changed.
 */
public interface NotesDocumentListener {

	public void documentOpened(NotesViewer viewer, String fileName, File file);

	public void documentSaved(NotesViewer viewer, String fileName, File file);

	public void documentClosed(NotesViewer viewer);

	public void annotationAdded(NotesViewer viewer, Annotation annotation, IPDFPage page, int pageIndex);

	public void annotationRemoved(NotesViewer viewer, Annotation annotation, int pageIndex);

	public void annotationChanged(NotesViewer viewer, Annotation annotation, int pageIndex);
}
