package com.solvalio.notes;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.forms.AcroForm;

/**
 * The form of the document a NotesViewer shows.
 */
public interface FormHandler {

	/**
	 * The document's interactive form, or null when it has none.
	 */
	public AcroForm getAcroForm();

	/**
	 * True when the form has a signature field.
	 */
	public boolean hasSignatureField();

	/**
	 * Draws the comments of the page into its content.
	 *
	 * @param pageIndex the page, from 0
	 */
	public void flattenPage(int pageIndex) throws PDFException;
}
