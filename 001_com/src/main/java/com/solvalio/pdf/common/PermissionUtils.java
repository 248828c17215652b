package com.solvalio.pdf.common;

import com.solvalio.document.PdfDocument;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.document.PermissionChecks;

import java.awt.Component;

/**
 * Change and edit permission checks of the page commands, on com.solvalio.pdf.document.PermissionChecks.
 */
public class PermissionUtils {

	public static void checkModifyPermission(PdfDocument doc) throws PDFPermissionException {
		PermissionChecks.ensureCanChangeDocument(doc);
	}

	/**
	 * @return true if the document may be changed; else false, after showing the message.
	 */
	public static boolean confirmChange(PdfDocument doc, Component parent, String message) {
		return PermissionChecks.checkChangeDocument(doc, parent, message);
	}

	public static String formatChangeMessage(String feature) {
		return PermissionChecks.buildPermissionMessage(feature);
	}

	/**
	 * @return true if the document may be changed and its text extracted; else false, after
	 *         telling the user which of the two is refused.
	 */
	public static boolean confirmEdit(PdfDocument doc, Component parent) {
		return PermissionChecks.checkDocumentEditing(doc, parent);
	}
}
