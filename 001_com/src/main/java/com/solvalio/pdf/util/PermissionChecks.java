package com.solvalio.pdf.util;

import com.solvalio.document.PdfDocument;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PDFSecurityException;

import java.awt.Component;

/**
 * The permission checks of the editor's document commands, in the forms they call them: the
 * check* methods throw, the others answer and, given a parent, tell the user why not. The rules
 * are those of com.solvalio.pdf.document.PermissionChecks.
 */
public class PermissionChecks {

	/**
	 * The fields of the document may be created and changed (needed before its form is edited).
	 */
	public static void checkAccess(PdfDocument doc) throws PDFPermissionException {
		com.solvalio.pdf.document.PermissionChecks.ensureCanCreateModifyFields(doc);
	}

	public static void checkModify(PdfDocument doc) throws PDFPermissionException {
		com.solvalio.pdf.document.PermissionChecks.ensureCanModifyDocument(doc);
	}

	public static void checkExtract(PdfDocument doc) throws PDFPermissionException {
		com.solvalio.pdf.document.PermissionChecks.ensureCanExtractText(doc);
	}

	public static void checkAssemble(PdfDocument doc) throws PDFPermissionException {
		com.solvalio.pdf.document.PermissionChecks.ensureCanAssembleDocument(doc);
	}

	public static void checkAnnotate(PdfDocument doc) throws PDFPermissionException {
		com.solvalio.pdf.document.PermissionChecks.ensureCanModifyAnnotations(doc);
	}

	/**
	 * @return true if the document may be changed; else false, after showing the message.
	 */
	public static boolean confirmPermission(PdfDocument doc, Component parent, String message) {
		return com.solvalio.pdf.document.PermissionChecks.checkChangeDocument(doc, parent, message);
	}

	public static String formatMessage(String feature) {
		return com.solvalio.pdf.document.PermissionChecks.buildPermissionMessage(feature);
	}

	public static boolean canModify(PdfDocument doc, Component parent) {
		return com.solvalio.pdf.document.PermissionChecks.checkChangeDocument(doc, parent, null);
	}

	/**
	 * The fields of the document may be created and changed.
	 */
	public static void checkFormEditing(PdfDocument doc) throws PDFPermissionException {
		com.solvalio.pdf.document.PermissionChecks.ensureCanCreateModifyFields(doc);
	}

	/**
	 * Flattening comments draws them into the page content: both the document and its comments
	 * must be changeable.
	 */
	public static boolean canFlattenComments(PdfDocument doc, Component parent) {
		return com.solvalio.pdf.document.PermissionChecks.checkChangeDocument(doc, parent, null)
				&& com.solvalio.pdf.document.PermissionChecks.checkModifyAnnotations(doc, parent);
	}

	public static void checkFlattenComments(PdfDocument doc) throws PDFPermissionException {
		com.solvalio.pdf.document.PermissionChecks.ensureCanChangeDocument(doc);
		com.solvalio.pdf.document.PermissionChecks.ensureCanModifyAnnotations(doc);
	}

	/**
	 * Optimizing needs the permission to change the document.
	 */
	public static void checkOptimize(PdfDocument doc) throws PDFSecurityException {
		com.solvalio.pdf.document.PermissionChecks.ensureCanOptimize(doc);
	}
}
