package com.solvalio.viewer.events;

import com.solvalio.notes.NotesDocumentListener;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.dom.IPDFPage;

import java.io.File;

/**
 * A NotesDocumentListener that does nothing; subclasses override the events they want.
 */
public abstract class DocumentLoadListener implements NotesDocumentListener {

	@Override
	public void documentOpened(NotesViewer viewer, String fileName, File file) {
	}

	@Override
	public void documentSaved(NotesViewer viewer, String fileName, File file) {
	}

	@Override
	public void documentClosed(NotesViewer viewer) {
	}

	@Override
	public void annotationAdded(NotesViewer viewer, Annotation annotation, IPDFPage page, int pageIndex) {
	}

	@Override
	public void annotationRemoved(NotesViewer viewer, Annotation annotation, int pageIndex) {
	}

	@Override
	public void annotationChanged(NotesViewer viewer, Annotation annotation, int pageIndex) {
	}
}
