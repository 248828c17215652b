package com.solvalio.pdf.dialogs;

import com.solvalio.document.PdfDocument;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.document.PermissionChecks;
import com.solvalio.pdf.permissions.AllPDFPermissions;

/**
 * What the permissions of a document allow, for the dialogs that show or edit its properties.
 */
public class PermissionUtil {

	private PermissionUtil() {
	}

	/**
	 * @return true if the permissions allow changing the document
	 */
	public static boolean isEditAllowed(PdfDocument doc) {
		return PermissionChecks.canChangeDocument(doc);
	}

	/**
	 * @return true if neither changing the document nor its comments is restricted by a password,
	 *         DocMDP or usage rights
	 */
	public static boolean isModifyAllowed(PdfDocument doc) {
		return PermissionChecks.canModifyDocument(doc);
	}

	/**
	 * @return true if the permissions allow changing the document; with a parent, the user is told
	 *         when they do not
	 */
	public static boolean canModify(com.solvalio.pdf.dom.IPDFDocument doc, java.awt.Component parent) {
		return com.solvalio.pdf.util.PermissionChecks.canModify((PdfDocument) doc, parent);
	}

	/**
	 * @return true if the permissions allow changing the annotation, which is neither locked nor
	 *         read-only
	 */
	public static boolean canModifyAnnotation(Annotation annotation, PdfDocument doc) {
		return !annotation.isLocked() && !annotation.isReadOnly() && PermissionChecks.canModifyAnnotations(doc);
	}

	/**
	 * @return true if the permissions allow filling the form fields
	 */
	public static boolean canResetFields(PdfDocument doc) {
		return PermissionChecks.canFillFormFields(doc);
	}

	/**
	 * @return true if any of the permissions the security tab lists is restricted
	 */
	public static boolean hasRestrictions(PdfDocument doc) {
		AllPDFPermissions permissions = doc.getPermissions();
		return permissions.getPrintRestrictions(false).isRestricted()
				|| permissions.getPrintHighResRestrictions(false).isRestricted()
				|| permissions.getChangeDocumentRestrictions(false).isRestricted()
				|| permissions.getAssembleDocumentRestrictions(false).isRestricted()
				|| permissions.getExtractTextGraphicsRestrictions(false).isRestricted()
				|| permissions.getExtractTextGraphicsForAccessibilityRestrictions(false).isRestricted()
				|| permissions.getModifyAnnotsRestrictions(false).isRestricted()
				|| permissions.getFillFormFieldsRestrictions(false).isRestricted();
	}
}
