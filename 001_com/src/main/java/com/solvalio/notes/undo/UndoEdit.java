package com.solvalio.notes.undo;

/**
 * One change to a document that can be taken back and made again.
 */
public interface UndoEdit {

	/**
	 * The name the undo and redo buttons show, such as "Paste"; may be null or empty.
	 */
	public String getName();

	public void undo();

	public void redo();
}
