/*
 * Turns the NotesDocumentListener callbacks into six abstract on* methods through default methods,
 * so an implementor writes only the on* versions. Each default passes its arguments on unchanged.
 */
package com.solvalio.notes;

import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.dom.IPDFPage;

import java.io.File;

/**
 * A NotesDocumentListener under the names the autosave uses: a document opened, saved or closed,
 * and an annotation added to, removed from or changed on a page.
 */
public interface DocumentListener extends NotesDocumentListener {

	public void onDocumentOpened(NotesViewer viewer, String fileName, File file);

	public void onDocumentSaved(NotesViewer viewer, String fileName, File file);

	public void onDocumentClosing(NotesViewer viewer);

	public void onPageRendered(NotesViewer viewer, Annotation annotation, IPDFPage page, int pageIndex);

	public void onPageInserted(NotesViewer viewer, Annotation annotation, int pageIndex);

	public void onPageDeleted(NotesViewer viewer, Annotation annotation, int pageIndex);

	/**
	 * Overriding one of these defaults in an implementor bypasses its on* counterpart.
	 */
	@Override
	public default void documentOpened(NotesViewer viewer, String fileName, File file) {
		onDocumentOpened(viewer, fileName, file);
	}

	@Override
	public default void documentSaved(NotesViewer viewer, String fileName, File file) {
		onDocumentSaved(viewer, fileName, file);
	}

	@Override
	public default void documentClosed(NotesViewer viewer) {
		onDocumentClosing(viewer);
	}

	/**
	 * The annotation events are paired with page-named methods. annotationAdded calls
	 * onPageRendered, annotationRemoved calls onPageInserted, and annotationChanged calls
	 * onPageDeleted.
	 */
	@Override
	public default void annotationAdded(NotesViewer viewer, Annotation annotation, IPDFPage page, int pageIndex) {
		onPageRendered(viewer, annotation, page, pageIndex);
	}

	@Override
	public default void annotationRemoved(NotesViewer viewer, Annotation annotation, int pageIndex) {
		onPageInserted(viewer, annotation, pageIndex);
	}

	@Override
	public default void annotationChanged(NotesViewer viewer, Annotation annotation, int pageIndex) {
		onPageDeleted(viewer, annotation, pageIndex);
	}
}
