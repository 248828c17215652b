package com.solvalio.pdf;

/**
 * Told of each change made to a document it was added to, on the thread that made the change.
 */
public interface IDocumentListener {

	public void documentChanged(DocumentEvent event);
}
