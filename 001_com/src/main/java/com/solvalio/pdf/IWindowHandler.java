package com.solvalio.pdf;

import com.solvalio.pdf.source.DocumentSource;

/**
 * What a viewer asks of the window it sits in when a document (a link, an attachment, a script)
 * wants another document opened or the current one closed.
 */
public interface IWindowHandler {

	/**
	 * Opens the document, in the window's usual way (a new tab, a new window).
	 */
	public void openDoc(DocumentSource source) throws PDFException;

	/**
	 * Closes the current document; the flag is handed to the window's own close.
	 */
	public void closeDoc(boolean ask);
}
