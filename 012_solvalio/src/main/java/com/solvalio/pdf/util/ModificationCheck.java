package com.solvalio.pdf.util;

import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.model.DocumentModel;

/**
 * The permission check made before a form field's value is changed.
 */
public class ModificationCheck {

	private ModificationCheck() {
	}

	/**
	 * Throws when the document's permissions do not allow filling in form fields.
	 */
	public static void check(DocumentModel document) throws PDFPermissionException {
		if (document != null && !document.getPermissions().isFillFormFieldsAllowed(true)) {
			throw new PDFPermissionException("Filling in form fields is not allowed in this document."); //$NON-NLS-1$
		}
	}
}
