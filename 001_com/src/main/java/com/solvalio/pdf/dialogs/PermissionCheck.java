package com.solvalio.pdf.dialogs;

import com.solvalio.document.PdfDocument;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.document.PermissionChecks;

import java.awt.Component;

/**
 * The permission checks of the page panel's commands, in the forms they call them, by the rules of
 * com.solvalio.pdf.document.PermissionChecks: the answering ones tell the user why not.
 */
public class PermissionCheck {

	private PermissionCheck() {
	}

	/**
	 * @return true if the document may be changed; else false, after showing the message
	 */
	public static boolean checkAllowed(PdfDocument doc, Component parent, String message) {
		return PermissionChecks.checkChangeDocument(doc, parent, message);
	}

	public static String formatPrompt(String feature) {
		return PermissionChecks.buildPermissionMessage(feature);
	}

	/**
	 * Page size, boxes and rotation change the document.
	 */
	public static boolean checkPageEdit(PdfDocument doc, Component parent) {
		return PermissionChecks.checkChangeDocument(doc, parent, null);
	}

	/**
	 * Exporting pages takes their content out of the document.
	 */
	public static boolean checkExport(PdfDocument doc, Component parent) {
		return PermissionChecks.checkExtractText(doc, parent);
	}

	public static boolean checkCommentEdit(PdfDocument doc, Component parent) {
		return PermissionChecks.checkModifyAnnotations(doc, parent);
	}

	/**
	 * Before pages are removed: the document must allow assembly.
	 */
	public static void prepareEdit(PdfDocument doc) throws PDFPermissionException {
		PermissionChecks.ensureCanAssembleDocument(doc);
	}
}
