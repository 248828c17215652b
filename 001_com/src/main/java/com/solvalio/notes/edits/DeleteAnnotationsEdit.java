package com.solvalio.notes.edits;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.logging.Logger;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.viewer.undo.UndoAction;

import java.util.Vector;

/**
 * Annotations removed from a page: redo removes them, undo puts them on the page again.
 */
public class DeleteAnnotationsEdit extends UndoAction {

	private final Vector annotations;
	private final NotesViewer viewer;
	private final int pageIndex;

	/**
	 * @param pageIndex the 0-based index of the annotations' page
	 */
	public DeleteAnnotationsEdit(Vector annotations, NotesViewer viewer, int pageIndex) {
		this.annotations = annotations;
		this.viewer = viewer;
		this.pageIndex = pageIndex;
	}

	@Override
	public void undo() {
		try {
			for (Object a : annotations) {
				viewer.insertAnnotation((Annotation) a, pageIndex, false);
			}
		} catch (PDFException e) {
			Logger.log(e);
		}
	}

	@Override
	public void redo() {
		try {
			for (Object a : annotations) {
				((PdfDocumentReader) viewer.getDocument()).getPage(pageIndex).removeAnnotation((Annotation) a);
			}
		} catch (PDFException e) {
			Logger.log(e);
		}
	}
}
