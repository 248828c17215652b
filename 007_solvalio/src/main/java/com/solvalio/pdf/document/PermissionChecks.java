/*
 * Answers permission questions about a PdfDocument by consulting its permissions object, in three
 * styles. The can methods return a silent boolean. The check methods return the same boolean and,
 * when given a parent component, also show a Swing dialog explaining the refusal. The ensure
 * methods throw an exception instead. Every message is built by buildPermissionMessage from a
 * localized feature name. A null document makes the check methods, and so ensureCanChangeDocument,
 * report no permission; the other ensure methods and canModifyDocument expect a non-null document.
 */
package com.solvalio.pdf.document;

import com.solvalio.pdf.dialogs.ColorUtil;

import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PDFSecurityException;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.AnnotationWidget;
import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.pdf.forms.AcroForm;
import com.solvalio.pdf.forms.FormField2;
import com.solvalio.pdf.permissions.AllPDFPermissions;
import com.solvalio.pdf.permissions.Restrictions;
import com.solvalio.document.PdfDocument;

import java.awt.Component;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

public class PermissionChecks {
	// no-param variants (no UI feedback)

	public static boolean canChangeDocument(PdfDocument doc) {
		// Passing no parent and no message keeps the check silent.
		return checkChangeDocument(doc, null, null);
	}

	/**
	 * Also throws for a null document, because canChangeDocument answers false for it.
	 */
	public static void ensureCanChangeDocument(PdfDocument doc) throws PDFPermissionException {
		if (!canChangeDocument(doc))
			throw new PDFPermissionException(buildPermissionMessage(MessageBundle.messages.getString("ChangeDocument"))); //$NON-NLS-1$
	}

	// Component-reporting variants (component non-null parameter = UI reporting)

	public static boolean canChangeDocumentReporting(PdfDocument doc, Component parent) {
		return checkChangeDocument(doc, parent, null);
	}

	/**
	 * A non-empty message replaces the default dialog text. The PDFPermissionException only
	 * carries that text to the dialog and is never thrown.
	 */
	public static boolean checkChangeDocument(PdfDocument doc, Component parent, String message) {
		if (doc == null)
			return false;

		if (!doc.getPermissions().isChangeDocumentAllowed(true)) {
			if (parent != null) {
				PDFPermissionException e = new PDFPermissionException(ColorUtil.isEmpty(message) ? buildPermissionMessage(MessageBundle.messages.getString("ChangeDocument")) : message); //$NON-NLS-1$
				JOptionPane.showMessageDialog(parent, e.getMessage(), MessageBundle.messages.getString("Warning"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
			}

			return false;
		}

		return true;
	}

	/**
	 * Stricter than the single permission checks. It refuses when either the change-document or
	 * the annotation restrictions report a limit from any of three sources: DocMDP, password or
	 * usage-rights permissions.
	 */
	public static boolean canModifyDocument(PdfDocument doc) {
		AllPDFPermissions perms = doc.getPermissions();

		Restrictions cdRest = perms.getChangeDocumentRestrictions(true);
		Restrictions anRest = perms.getModifyAnnotsRestrictions(true);

		boolean canModify = true;
		if (cdRest.isRestrictedByDocMDPPermissions()
				|| cdRest.isRestrictedByPasswordPermissions()
				|| cdRest.isRestrictedByUsageRightsPermissions()) {
			canModify = false;
		} else if (anRest.isRestrictedByDocMDPPermissions()
				|| anRest.isRestrictedByPasswordPermissions()
				|| anRest.isRestrictedByUsageRightsPermissions()) {
			canModify = false;
		}

		return canModify;
	}

	public static boolean canAssembleDocument(PdfDocument doc) {
		return checkAssembleDocument(doc, null, null);
	}

	public static boolean canAssembleDocumentReporting(PdfDocument doc, Component parent) {
		return checkAssembleDocument(doc, parent, null);
	}

	/**
	 * Follows checkChangeDocument for page assembly, with the same handling of null, dialog and
	 * custom message.
	 */
	public static boolean checkAssembleDocument(PdfDocument doc, Component parent, String message) {
		if (doc == null)
			return false;

		if (!doc.getPermissions().isAssembleDocumentAllowed(true)) {
			if (parent != null) {
				PDFPermissionException e = new PDFPermissionException(ColorUtil.isEmpty(message) ? buildPermissionMessage(MessageBundle.messages.getString("DocumentAssembly")) : message);
				JOptionPane.showMessageDialog(parent, e.getMessage(), MessageBundle.messages.getString("Warning"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
			}
			return false;
		}

		return true;
	}

	public static boolean canModifyAnnotations(PdfDocument doc) {
		return checkModifyAnnotations(doc, null);
	}

	/**
	 * Takes no custom message; the dialog always uses the built Annotations&Comments text.
	 */
	public static boolean checkModifyAnnotations(PdfDocument doc, Component parent) {
		if (doc == null)
			return false;

		if (!doc.getPermissions().isModifyAnnotsAllowed(true)) {
			if (parent != null) {
				PDFPermissionException e = new PDFPermissionException(buildPermissionMessage(MessageBundle.messages.getString("Annotations&Comments")));
				JOptionPane.showMessageDialog(parent, e.getMessage(), MessageBundle.messages.getString("Warning"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
			}
			return false;
		}

		return true;
	}

	public static boolean canExtractText(PdfDocument doc) {
		return checkExtractText(doc, null);
	}

	/**
	 * Gathers both refusals into one message instead of stopping at the first. When changes and
	 * text extraction are both denied, the two feature names are joined with a newline and passed
	 * through buildPermissionMessage. The result is shown under a ViewButDontChangeContentEdit
	 * heading in an information dialog, not a warning. Either refusal alone also returns false.
	 */
	public static boolean checkDocumentEditing(PdfDocument pdfDocument, Component parentComponent) {
		if (pdfDocument == null)
			return false;

		// An empty message means nothing has been refused yet; the checks below only append to it.
		String message = ""; //$NON-NLS-1$
		if (!pdfDocument.getPermissions().isChangeDocumentAllowed(true)) {
			message = MessageBundle.messages.getString("ChangeDocument"); //$NON-NLS-1$
		}
		if (!pdfDocument.getPermissions().isExtractTextGraphicsAllowed(true)) {
			if (!ColorUtil.isEmpty(message)) {
				message += "\n"; //$NON-NLS-1$
			}
			message += MessageBundle.messages.getString("TextExtraction"); //$NON-NLS-1$
		}
		if (!ColorUtil.isEmpty(message)) {
			if (parentComponent != null) {
				message = MessageBundle.messages.getString("ViewButDontChangeContentEdit") + ":" +  //$NON-NLS-1$ //$NON-NLS-2$
						"\n" + PermissionChecks.buildPermissionMessage(message); //$NON-NLS-1$
				JOptionPane.showMessageDialog(parentComponent, message, MessageBundle.messages.getString("Message"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
			}
			return false;
		}

		return true;
	}

	/**
	 * Same pattern as checkModifyAnnotations, for extracting text and graphics.
	 */
	public static boolean checkExtractText(PdfDocument doc, Component parent) {
		if (doc == null)
			return false;

		if (!doc.getPermissions().isExtractTextGraphicsAllowed(true)) {
			if (parent != null) {
				PDFPermissionException e = new PDFPermissionException(buildPermissionMessage(MessageBundle.messages.getString("TextExtraction")));
				JOptionPane.showMessageDialog(parent, e.getMessage(), MessageBundle.messages.getString("Warning"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
			}
			return false;
		}

		return true;
	}

	public static boolean canCreateModifyFields(PdfDocument doc) {
		return checkCreateModifyFields(doc, null);
	}

	/**
	 * Same pattern, for creating and modifying form fields, with the FormEditing text.
	 */
	public static boolean checkCreateModifyFields(PdfDocument doc, Component parent) {
		if (doc == null)
			return false;

		if (!doc.getPermissions().isCreateModifyFieldsAllowed(true)) {
			if (parent != null) {
				PDFPermissionException e = new PDFPermissionException(buildPermissionMessage(MessageBundle.messages.getString("FormEditing")));
				JOptionPane.showMessageDialog(parent, e.getMessage(), MessageBundle.messages.getString("Warning"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
			}
			return false;
		}

		return true;
	}

	/**
	 * A hidden annotation is refused before any permission is consulted.
	 */
	public static boolean canEditVisibleAnnotation(Annotation pae, PdfDocument doc) {
		return (!pae.isHidden() && canEditAnnotation(pae, doc));
	}

	/**
	 * A WidgetAnnotation is refused when its field is read-only or the AcroForm is locked;
	 * otherwise it needs field create/modify permission. Any other annotation needs
	 * annotation-modify permission. An AnnotationWidget is also refused in a certified document,
	 * and any other type must also be unlocked.
	 */
	public static boolean canEditAnnotation(Annotation pae, PdfDocument doc) {
		if (pae instanceof WidgetAnnotation) {
			// Expects the widget's field to be a FormField2; the cast throws ClassCastException
			// otherwise.
			if (((FormField2)((WidgetAnnotation)pae).getField()).isReadOnly())
				return false;

			if (doc.getAcroForm() != null && doc.getAcroForm().isLocked())
				return false;
			else
				return canCreateModifyFields(doc);

		} else {
			if (pae instanceof AnnotationWidget && isCertified(doc))
				return false;

			// The lock flag is read only for annotations that are not AnnotationWidget instances.
			if ((pae instanceof AnnotationWidget || !pae.isLocked()) && canModifyAnnotations(doc))
				return true;

			return false;
		}
	}

	/**
	 * Silent form-filling check; ensureCanFillFormFields is its throwing form.
	 */
	public static boolean canFillFormFields(PdfDocument doc) {
		return (doc.getPermissions().isFillFormFieldsAllowed(true));
	}

	/**
	 * Throws when canModifyDocument refuses, so the stricter restriction-based test applies, with
	 * the FormEditing text as the message.
	 */
	public static void ensureCanModifyDocument(PdfDocument doc) throws PDFPermissionException {
		if (!canModifyDocument(doc)) {
			throw new PDFPermissionException(buildPermissionMessage(MessageBundle.messages.getString("FormEditing"))); // $NON-NLS-1$
		}
	}

	public static void ensureCanAssembleDocument(PdfDocument doc) throws PDFPermissionException {
		if (!doc.getPermissions().isAssembleDocumentAllowed(true)) {
			throw new PDFPermissionException(buildPermissionMessage(MessageBundle.messages.getString("DocumentAssembly"))); // $NON-NLS-1$
		}
	}

	public static void ensureCanCreateModifyFields(PdfDocument doc) throws PDFPermissionException {
		if (!doc.getPermissions().isCreateModifyFieldsAllowed(true)) {
			throw new PDFPermissionException(buildPermissionMessage(MessageBundle.messages.getString("FormEditing"))); // $NON-NLS-1$
		}
	}

	public static void ensureCanExtractText(PdfDocument doc) throws PDFPermissionException {
		if (!doc.getPermissions().isExtractTextGraphicsAllowed(true)) {
			throw new PDFPermissionException(buildPermissionMessage(MessageBundle.messages.getString("TextExtraction"))); // $NON-NLS-1$
		}
	}

	public static void ensureCanFillFormFields(PdfDocument doc) throws PDFPermissionException {
		if (!doc.getPermissions().isFillFormFieldsAllowed(true)) {
			throw new PDFPermissionException(buildPermissionMessage(MessageBundle.messages.getString("FormFilling"))); // $NON-NLS-1$
		}
	}

	public static void ensureCanModifyAnnotations(PdfDocument doc) throws PDFPermissionException {
		if (!doc.getPermissions().isModifyAnnotsAllowed(true)) {
			throw new PDFPermissionException(buildPermissionMessage(MessageBundle.messages.getString("Annotations&Comments"))); // $NON-NLS-1$
		}
	}

	/**
	 * Tests the change-document permission but throws PDFSecurityException instead of
	 * PDFPermissionException.
	 */
	public static void ensureCanOptimize(PdfDocument doc) throws PDFSecurityException {
		if (!doc.getPermissions().isChangeDocumentAllowed(true)) {
			throw new PDFSecurityException(buildPermissionMessage(MessageBundle.messages.getString("Optimize"))); // $NON-NLS-1$
		}
	}

	public static void ensureCanPrint(PdfDocument doc) throws PDFPermissionException {
		if (!doc.getPermissions().isPrintAllowed(true)) {
			throw new PDFPermissionException(buildPermissionMessage(MessageBundle.messages.getString("Printing"))); // $NON-NLS-1$
		}
	}

	/**
	 * True only when an AcroForm exists and, once cast to AcroForm, reports itself as certified.
	 */
	public static boolean isCertified(PdfDocument doc) {
		if (doc.getAcroForm() != null && ((AcroForm)doc.getAcroForm()).isCertified()) {
			return true;
		}
		return false;
	}

	/**
	 * Puts the feature text in place of {0} in the localized InsufficientPermissions pattern;
	 * MessageFormat's rules apply, so single quotes in the pattern act as quoting.
	 */
	public static String buildPermissionMessage(String featureString) {
		return MessageFormat.format(MessageBundle.messages.getString("InsufficientPermissions"), featureString);
	}
}
