package com.solvalio.notes.panels;

import com.solvalio.pdf.forms.SignatureField;

/**
 * The side pane that lists the document's signature fields.
 */
public interface SignaturesPanel {

	/**
	 * Lists a signature field added to the document.
	 */
	public void addSignature(SignatureField field);
}
