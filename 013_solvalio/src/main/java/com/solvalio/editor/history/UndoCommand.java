package com.solvalio.editor.history;

import com.solvalio.pdf.PDFException;

/**
 * One change to a page's content that can be taken back and made again. Redo makes the change,
 * undo takes it back; both may fail on the document.
 */
public abstract class UndoCommand {

	public abstract void redo() throws PDFException;

	public abstract void undo() throws PDFException;
}
