package com.solvalio.pdf.util;

import com.solvalio.pdf.objects.PdfDictionary;

/**
 * Catalog entries that belong to a document's interactive form.
 */
public class FormUtil {

	private FormUtil() {
	}

	/**
	 * Removes what the catalog still holds for a form once its AcroForm entry is gone: the
	 * NeedsRendering flag, which only has a meaning for the XFA form the AcroForm carried.
	 */
	public static void removeFormData(PdfDictionary catalog) {
		catalog.remove("NeedsRendering"); //$NON-NLS-1$
	}
}
