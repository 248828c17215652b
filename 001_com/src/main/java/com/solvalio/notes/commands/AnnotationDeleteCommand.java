package com.solvalio.notes.commands;

import com.solvalio.document.PdfPage;
import com.solvalio.logging.Logger;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.undo.UndoEdit;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.Annotation;

import java.util.Vector;

/**
 * Removes annotations of one page: redo takes them off the page, undo puts them back.
 */
public class AnnotationDeleteCommand implements UndoEdit {
	private final Vector annotations;
	private final NotesViewer viewer;
	private final int pageIndex;
	private String description;

	/**
	 * @param annotations the annotations to remove, all of the page
	 * @param pageIndex the page, zero-based
	 */
	public AnnotationDeleteCommand(Vector annotations, NotesViewer viewer, int pageIndex) {
		this.annotations = annotations;
		this.viewer = viewer;
		this.pageIndex = pageIndex;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getName() {
		return description;
	}

	@Override
	public void redo() {
		PdfPage page = viewer.getDocument().getPage(pageIndex);
		try {
			for (int i = 0; i < annotations.size(); i++) {
				page.removeAnnotation((Annotation) annotations.get(i));
			}
		} catch (PDFException e) {
			Logger.log(e);
		}
		viewer.repaintPage(pageIndex);
	}

	@Override
	public void undo() {
		PdfPage page = viewer.getDocument().getPage(pageIndex);
		try {
			for (int i = 0; i < annotations.size(); i++) {
				page.addAnnotation((Annotation) annotations.get(i));
			}
		} catch (PDFException e) {
			Logger.log(e);
		}
		viewer.repaintPage(pageIndex);
	}
}
