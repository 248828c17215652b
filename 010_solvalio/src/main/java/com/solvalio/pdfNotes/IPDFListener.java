/*
 * Turns the viewer's document and comment callbacks into calls with the bean's own names. Each
 * default method casts the NotesViewer it gets to PDFNotesBean and forwards to one of the six
 * abstract methods, so an implementer writes those six instead of the viewer's callbacks. The
 * viewer passed in must be a PDFNotesBean, or the cast throws ClassCastException.
 */
package com.solvalio.pdfNotes;

import com.solvalio.notes.NotesDocumentListener;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.dom.IPDFPage;

import java.io.File;

/**
 * Hears of the documents and comments of a notes bean, under the names of the bean's listeners.
 */
public interface IPDFListener extends NotesDocumentListener {

	void afterDocOpened(PDFNotesBean notesBean, String password, File file);

	void afterDocSaved(PDFNotesBean notesBean, String password, File file);

	void afterDocClosed(PDFNotesBean notesBean);

	void annotAdded(PDFNotesBean notesBean, Annotation newAnnotation, IPDFPage page, int pageIndex);

	void annotDeleted(PDFNotesBean notesBean, Annotation oldAnnotation, int pageIndex);

	void annotModified(PDFNotesBean notesBean, Annotation newAnnot, int pageIndex);

	@Override
	default void documentOpened(NotesViewer viewer, String fileName, File file) {
		// The password passed on is read from the viewer's document when the event arrives, and
		// the fileName argument is dropped.
		afterDocOpened((PDFNotesBean) viewer, viewer.getDocument().getOpenPassword(), file);
	}

	@Override
	default void documentSaved(NotesViewer viewer, String fileName, File file) {
		// On save, too, the document's open password is what gets passed.
		afterDocSaved((PDFNotesBean) viewer, viewer.getDocument().getOpenPassword(), file);
	}

	@Override
	default void documentClosed(NotesViewer viewer) {
		afterDocClosed((PDFNotesBean) viewer);
	}

	@Override
	default void annotationAdded(NotesViewer viewer, Annotation annotation, IPDFPage page, int pageIndex) {
		annotAdded((PDFNotesBean) viewer, annotation, page, pageIndex);
	}

	@Override
	default void annotationRemoved(NotesViewer viewer, Annotation annotation, int pageIndex) {
		annotDeleted((PDFNotesBean) viewer, annotation, pageIndex);
	}

	@Override
	default void annotationChanged(NotesViewer viewer, Annotation annotation, int pageIndex) {
		annotModified((PDFNotesBean) viewer, annotation, pageIndex);
	}
}
