package com.solvalio.pdfEditor.select;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dom.IPDFPage;

/**
 * Hears of the edits the selection manager makes on the content of a page.
 */
public interface EditHandler {

	/**
	 * An edit was made.
	 */
	void commandExecuted(EditCommand command);

	/**
	 * Reads the objects of the page again (force) after its content changed other than by moving.
	 */
	void setCurrentPage(IPDFPage page, boolean force) throws PDFException;
}
