package com.solvalio.document.signature;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentStream;

import java.io.IOException;

/**
 * Told when a document writer has committed its changes, so a signature can be written into the
 * committed bytes.
 */
public interface SignatureCallback {
	/**
	 * @param offset
	 *            where the committed update starts in the content (0 when the document was
	 *            rewritten)
	 * @param content
	 *            the whole document as committed
	 */
	public void onCommit(long offset, ContentStream content) throws PDFException, IOException;
}
