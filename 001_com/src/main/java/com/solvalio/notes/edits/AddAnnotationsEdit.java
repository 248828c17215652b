package com.solvalio.notes.edits;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.logging.Logger;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.viewer.undo.UndoAction;

import java.util.Vector;

/**
 * Annotations added to a page: undo removes them from the page, redo puts them on it again.
 */
public class AddAnnotationsEdit extends UndoAction {

	private final Vector annotations;
	private final NotesViewer viewer;
	private final int pageIndex;
	private final boolean adjustToDisplay;
	private boolean select;

	/**
	 * @param pageIndex the 0-based index of the annotations' page
	 * @param adjustToDisplay whether the annotations are turned with the page's rotation when put
	 *            on the page, see NotesViewer.insertAnnotation
	 */
	public AddAnnotationsEdit(Vector annotations, NotesViewer viewer, int pageIndex, boolean adjustToDisplay) {
		this.annotations = annotations;
		this.viewer = viewer;
		this.pageIndex = pageIndex;
		this.adjustToDisplay = adjustToDisplay;
	}

	/**
	 * @param select whether redo makes the annotations put on the page the viewer's selection
	 */
	public AddAnnotationsEdit(Vector annotations, NotesViewer viewer, int pageIndex, boolean adjustToDisplay, boolean select) {
		this(annotations, viewer, pageIndex, adjustToDisplay);
		this.select = select;
	}

	@Override
	public void undo() {
		try {
			for (Object a : annotations) {
				((PdfDocumentReader) viewer.getDocument()).getPage(pageIndex).removeAnnotation((Annotation) a);
			}
		} catch (PDFException e) {
			Logger.log(e);
		}
	}

	@Override
	public void redo() {
		try {
			for (Object a : annotations) {
				viewer.insertAnnotation((Annotation) a, pageIndex, adjustToDisplay);
			}
			if (select) {
				Vector<Object> components = new Vector<Object>();
				for (Object a : annotations) {
					if (((Annotation) a).getComponent() != null) {
						components.add(((Annotation) a).getComponent());
					}
				}
				viewer.getSelection().selectAll(components.toArray());
			}
		} catch (PDFException e) {
			Logger.log(e);
		}
	}
}
