package com.solvalio.shared.undo;

import com.solvalio.pdf.PDFException;

/**
 * One step of a change to a document that can be taken back and made again; a CompositeUndo
 * makes one undoable edit of several.
 */
public interface UndoStep {

	public void undo() throws PDFException;

	public void redo() throws PDFException;
}
