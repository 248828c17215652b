package com.solvalio.pdf.dialogs;

import com.solvalio.document.PdfDocument;
import com.solvalio.pdf.document.PermissionChecks;
import com.solvalio.pdf.xfa.text.PageComponent;

/**
 * Whether the permissions of a document allow editing its selected components and text. A null
 * document (none open) allows nothing.
 */
public class AccessChecks {

	private AccessChecks() {
	}

	/**
	 * Whether the component may be moved, resized or have its format changed.
	 */
	public static boolean canModify(PageComponent component, PdfDocument document) {
		return document != null && component != null && PermissionChecks.canModifyAnnotations(document);
	}

	/**
	 * Whether the text of the page content may be edited.
	 */
	public static boolean canEditText(PdfDocument document, Object text) {
		return document != null && PermissionChecks.canModifyDocument(document);
	}
}
