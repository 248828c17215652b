package com.solvalio.notes.edits;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.logging.Logger;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.viewer.undo.UndoAction;

/**
 * A file attached to or removed from the document. For a removal redo removes the file and undo
 * attaches it again; for an attachment (made before the edit is registered) undo removes it and
 * redo attaches it again.
 */
public class AttachmentEdit extends UndoAction {

	private final NotesViewer viewer;
	private final IEmbeddedFile file;
	private final boolean removal;

	public AttachmentEdit(NotesViewer viewer, IEmbeddedFile file, boolean removal) {
		this.viewer = viewer;
		this.file = file;
		this.removal = removal;
	}

	@Override
	public void undo() {
		apply(!removal);
	}

	@Override
	public void redo() {
		apply(removal);
	}

	private void apply(boolean remove) {
		PdfDocumentReader doc = (PdfDocumentReader) viewer.getDocument();
		try {
			if (remove) {
				doc.removeAttachment(file);
			} else {
				doc.addEmbeddedFile(file, false);
			}
		} catch (Exception e) {
			Logger.log(e);
		}
		if (viewer.getAttachmentPanel() != null) {
			viewer.getAttachmentPanel().refresh(true);
		}
	}
}
