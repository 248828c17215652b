package com.solvalio.pdf.access;

import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.MessageDialog;

import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PDFSecurityException;
import com.solvalio.pdf.markup.AnnotationBase;
import com.solvalio.pdf.markup.SignatureWidget;
import com.solvalio.pdf.markup.DocumentLockedAnnotation;
import com.solvalio.pdf.markup.WidgetAnnotation;
import com.solvalio.pdf.form.SignatureField;
import com.solvalio.pdf.form.impl.SignatureFieldImpl;
import com.solvalio.pdf.form.impl.FormImpl;
import com.solvalio.pdf.permissions.AllPDFPermissions;
import com.solvalio.pdf.permissions.Restrictions;
import com.solvalio.pdf.core.DocumentContext;

import java.awt.Component;
import java.text.MessageFormat;
import com.solvalio.pdf.util.Messages;

/**
 * Static permission gates for a document. The check* and can* methods return false and, when given
 * a component, show a dialog; the assert* methods throw instead. Only the check* methods with an
 * explicit null test accept a null context; the rest dereference it.
 */
public class PermissionChecks {
	/**
	 * When true, assertAssemblyAllowed denies on any usage-rights, password or DocMDP restriction
	 * of assembly; when false it asks only isAssembleDocumentAllowed.
	 */
	public static boolean legacyAssemblyCheck = false;

	/**
	 * Can the user change the document?
	 * 
	 * @param pb The <code>DocumentContext</code> instance for which document modification permission checked.
	 * @return boolean flag indicating whether permission is granted or not.
	 */
	public static boolean canChangeDocument(DocumentContext pb) {
		return checkChangeDocument(pb, null, null);
	}

	/**
	 * Can the user change the document?
	 * 
	 * @param pb The <code>DocumentContext</code> instance
	 * @param comp the component to display any error message in
	 * @return boolean flag
	 */
	public static boolean checkChangeDocument(DocumentContext pb, Component comp) {
		return checkChangeDocument(pb, comp, null);
	}

	/**
	 * Can the user change the document?
	 * 
	 * @param pb The <code>DocumentContext</code> instance
	 * @param comp the component to display any error message in
	 * @param msg any extra message text passed from the tool. If empty, a default message is shown
	 * @return boolean flag
	 */
	public static boolean checkChangeDocument(DocumentContext pb, Component comp, String msg) {
		if (pb == null)
			return false;

		if (!pb.getPermissions().isChangeDocumentAllowed(true)) {
			if (comp != null) {
				String ms = msg;
				// A null or empty msg falls back to the standard insufficient-permissions text.
				if (ColorUtil.isEmpty((Object) ms))
					ms = insufficientPermissionsMessage(Messages.bundle.getString("ChangeDocument")); //$NON-NLS-1$
				// The dialog is shown only when comp is given; the return value is the same either
				// way.
				MessageDialog.showError(comp, new PDFPermissionException(ms));
			}
			return false;
		}

		return true;

	}

	/**
	 * Can the user edit the document?
	 * 
	 * @param pb The <code>DocumentContext</code> instance
	 * @return boolean flag
	 */
	public static boolean canEditDocument(DocumentContext pb) {
		// No null check here, so a null context fails on this call rather than returning false.
		AllPDFPermissions aperm = pb.getPermissions();
		Restrictions changeDocRestr = aperm.getChangeDocumentRestrictions(true);
		Restrictions modifyAnnotRestr = aperm.getModifyAnnotsRestrictions(true);
		Restrictions formFillRestr = aperm.getFillFormFieldsRestrictions(true);
		boolean edit = true;
		// Only these five restriction sources deny editing; any other restriction on these
		// permissions is ignored here.
		if (changeDocRestr.isRestrictedByDocMDPPermissions() || changeDocRestr.isRestrictedByPasswordPermissions() || modifyAnnotRestr.isRestrictedByDocMDPPermissions() || modifyAnnotRestr.isRestrictedByPasswordPermissions() || formFillRestr.isRestrictedByUsageRightsPermissions())
			edit = false;
		return edit;
	}

	/**
	 * Can the user assemble the document
	 * 
	 * @param pb The <code>DocumentContext</code> instance
	 * @return boolean flag
	 */
	public static boolean canAssembleDocument(DocumentContext pb) {
		return checkDocumentAssembly(pb, null, null);
	}

	/**
	 * Can the user assemble the document
	 * 
	 * @param pb The <code>DocumentContext</code> instance
	 * @param comp the component to display any error message in
	 * @return boolean flag
	 */
	public static boolean checkDocumentAssembly(DocumentContext pb, Component comp) {
		return checkDocumentAssembly(pb, comp, null);
	}

	/**
	 * Can the user assemble the document
	 * 
	 * @param pb The <code>DocumentContext</code> instance
	 * @param comp the component to display any error message in
	 * @param msg any extra message text passed from the tool. If empty, a default message is shown
	 * @return boolean flag
	 */
	public static boolean checkDocumentAssembly(DocumentContext pb, Component comp, String msg) {
		if (pb == null)
			return false;

		if (!pb.getPermissions().isAssembleDocumentAllowed(true)) {
			if (comp != null) {
				String ms = msg;
				if (ColorUtil.isEmpty((Object) ms))
					ms = insufficientPermissionsMessage(Messages.bundle.getString("DocumentAssembly")); //$NON-NLS-1$
				MessageDialog.showError(comp, new PDFPermissionException(ms));
			}
			return false;
		}
		return true;
	}

	/**
	 * Can the user modify annotations
	 * 
	 * @param pb The <code>DocumentContext</code> instance
	 * @return boolean flag
	 */
	public static boolean canModifyAnnots(DocumentContext pb) {
		return checkModifyAnnots(pb, null);
	}

	/**
	 * Can the user modify annotations
	 * 
	 * @param pb The <code>DocumentContext</code> instance
	 * @param comp the component to display any error message in
	 * @return boolean flag
	 */
	public static boolean checkModifyAnnots(DocumentContext pb, Component comp) {
		if (pb == null)
			return false;

		if (!pb.getPermissions().isModifyAnnotsAllowed(true)) {
			if (comp != null)
				MessageDialog.showError(comp, new PDFPermissionException(insufficientPermissionsMessage(Messages.bundle.getString("Annotations&Comments")))); //$NON-NLS-1$
			return false;
		}
		return true;
	}

	/**
	 * Can the user extract text
	 * 
	 * @param pb The <code>DocumentContext</code> instance
	 * @return boolean flag
	 */
	public static boolean canExtractText(DocumentContext pb) {
		return checkExtractText(pb, null);
	}

	/**
	 * Is the PDF View Only
	 * 
	 * @param pb The <code>DocumentContext</code> instance
	 * @param comp the component to display any error message in
	 * @return boolean flag
	 */
	public static boolean checkViewOnly(DocumentContext pb, Component comp) {
		if (pb == null)
			return false;

		// Collects the denied permissions as newline-separated names. If it is still empty at the
		// end, both are allowed.
		String permissions = ""; //$NON-NLS-1$
		if (!pb.getPermissions().isChangeDocumentAllowed(true))
			permissions = Messages.bundle.getString("ChangeDocument"); //$NON-NLS-1$
		if (!pb.getPermissions().isExtractTextGraphicsAllowed(true)) {
			// The separator goes only between names, never before the first one.
			if (!ColorUtil.isEmpty((Object) permissions))
				permissions += "\n"; //$NON-NLS-1$
			permissions += Messages.bundle.getString("TextExtraction"); //$NON-NLS-1$
		}

		if (!ColorUtil.isEmpty((Object) permissions)) {
			if (comp != null)
				MessageDialog.showMessage(comp, Messages.bundle.getString("ViewButDontChangeContentEdit") + ":\n" +  //$NON-NLS-1$ //$NON-NLS-2$
						insufficientPermissionsMessage(permissions));
			return false;
		}
		return true;
	}

	/**
	 * Can the user extract text
	 * 
	 * @param pb The <code>DocumentContext</code> instance
	 * @param comp the component to display any error message in
	 * @return boolean flag
	 */
	public static boolean checkExtractText(DocumentContext pb, Component comp) {
		if (pb == null)
			return false;
		if (!pb.getPermissions().isExtractTextGraphicsAllowed(true)) {
			if (comp != null)
				MessageDialog.showError(comp, new PDFPermissionException(insufficientPermissionsMessage(Messages.bundle.getString("TextExtraction")))); //$NON-NLS-1$
			return false;
		}
		return true;
	}

	/**
	 * Can the user edit form fields
	 * 
	 * @param pb The <code>DocumentContext</code> instance
	 * @return boolean flag
	 */
	public static boolean canEditFormFields(DocumentContext pb) {
		return checkFormEditing(pb, null);
	}

	/**
	 * Can the user edit form fields
	 * 
	 * @param pb The <code>DocumentContext</code> instance
	 * @param comp the component to display any error message in
	 * @return boolean flag
	 */
	public static boolean checkFormEditing(DocumentContext pb, Component comp) {
		if (pb == null)
			return false;
		if (!pb.getPermissions().isCreateModifyFieldsAllowed(true)) {
			if (comp != null)
				MessageDialog.showError(comp, new PDFPermissionException(insufficientPermissionsMessage(Messages.bundle.getString("FormEditing")))); //$NON-NLS-1$
			return false;
		}
		return true;
	}

	public static boolean isFieldEditable(AnnotationBase fld, DocumentContext pb)
	{
		// A read-only field is never editable, whatever the permissions.
		if(!fld.isReadOnly() && canEditField(fld,pb))return true;
		else return false;
	}

	/**
	 * Widgets follow the form editing permission, other annotations the
	 * annotation modification permission.
	 */
	public static boolean canEditField(AnnotationBase f, DocumentContext pb) {
		if(f instanceof WidgetAnnotation) {
			// A signed signature widget is never editable. The cast assumes the widget's field is
			// a SignatureField.
			if(f instanceof SignatureWidget && ((SignatureField) ((SignatureWidget)f).getField()).hasBeenSigned())
				return false;
			// Parsed as (form not null and read-only) or no form-editing permission. A missing
			// form does not block editing by itself.
			if (pb.getForm() != null && pb.getForm().isReadOnly() || !canEditFormFields(pb))
				return false;
			return true;
		} else {
			// A DocumentLockedAnnotation is blocked by a signature lock on the form, not by its
			// own lock flag.
			if ((f instanceof DocumentLockedAnnotation) && isSignatureLocked(pb))
				return false;
			// Parsed as (other annotation and locked) or no annotation permission, so annotation
			// permission applies to every annotation.
			if (!(f instanceof DocumentLockedAnnotation) && f.isLocked() || !canModifyAnnots(pb))
				return false;
			return true;
		}

	}

	/**
	 * Can the user fill out form fields?
	 */
	public static boolean canFillFormFields(DocumentContext pb) {
		return pb.getPermissions().isFillFormFieldsAllowed(true);
	}

	public static void assertDocumentEditable(DocumentContext pb) throws PDFPermissionException {
		if(!canEditDocument(pb))
			throw new PDFPermissionException(insufficientPermissionsMessage(Messages.bundle.getString("FormEditing"))); //$NON-NLS-1$
	}

	public static void assertDocumentAssembly(DocumentContext pb) throws PDFPermissionException {
		if(!pb.getPermissions().isAssembleDocumentAllowed(true))
			throw new PDFPermissionException(insufficientPermissionsMessage(Messages.bundle.getString("DocumentAssembly"))); //$NON-NLS-1$
	}

	/**
	 * Which test applies depends on the static legacyAssemblyCheck flag, which affects every
	 * caller.
	 */
	public static void assertAssemblyAllowed(DocumentContext pb) throws PDFPermissionException {
		// should we use assembly permission, or user rights?
		if (legacyAssemblyCheck) {
			boolean allowed = true;
			// Any one of the three restriction sources is enough to deny assembly.
			Restrictions restr = pb.getPermissions().getAssembleDocumentRestrictions(true);
			if (restr.isRestrictedByUsageRightsPermissions() || restr.isRestrictedByPasswordPermissions() || restr.isRestrictedByDocMDPPermissions()) {
				allowed = false;
			}
			if (!allowed)
				throw new PDFPermissionException(insufficientPermissionsMessage(Messages.bundle.getString("DocumentAssembly"))); //$NON-NLS-1$
		} else
			// only the ASSEMBLY permission is checked here
			assertDocumentAssembly(pb);
	}

	public static void assertChangeDocument(DocumentContext pb) throws PDFPermissionException {
		if (!pb.getPermissions().isChangeDocumentAllowed(true)) {
			throw new PDFPermissionException(insufficientPermissionsMessage(Messages.bundle.getString("ChangeDocument"))); //$NON-NLS-1$
		}
	}

	public static void assertFormEditing(DocumentContext pb) throws PDFPermissionException {
		if(!pb.getPermissions().isCreateModifyFieldsAllowed(true))
			throw new PDFPermissionException(insufficientPermissionsMessage(Messages.bundle.getString("FormEditing"))); //$NON-NLS-1$
	}

	public static void assertTextExtraction(DocumentContext pb) throws PDFPermissionException {
		if(!pb.getPermissions().isExtractTextGraphicsAllowed(true))
			throw new PDFPermissionException(insufficientPermissionsMessage(Messages.bundle.getString("TextExtraction"))); //$NON-NLS-1$
	}

	public static void assertFormFilling(DocumentContext pb) throws PDFPermissionException {
		if(!pb.getPermissions().isFillFormFieldsAllowed(true))
			throw new PDFPermissionException(insufficientPermissionsMessage(Messages.bundle.getString("FormFilling"))); //$NON-NLS-1$
	}

	public static void assertModifyAnnots(DocumentContext pb) throws PDFPermissionException {
		if(!pb.getPermissions().isModifyAnnotsAllowed(true))
			throw new PDFPermissionException(insufficientPermissionsMessage(Messages.bundle.getString("Annotations&Comments"))); //$NON-NLS-1$
	}

	/**
	 * Checks whether the optimize permission is granted for this document.
	 *
	 * @param pb	The <code>DocumentContext</code> instance for which document modification permission checked.
	 * @throws PDFSecurityException	if optimize is not permitted.
	 */
	public static void assertOptimizeAllowed(DocumentContext pb) throws PDFSecurityException {
		// Optimizing is gated by the change-document permission. A denial throws
		// PDFSecurityException rather than PDFPermissionException.
		if (!pb.getPermissions().isChangeDocumentAllowed(true))
			throw new PDFSecurityException(insufficientPermissionsMessage(Messages.bundle.getString("Optimize"))); //$NON-NLS-1$
	}

	public static void assertPrinting(DocumentContext pb) throws PDFPermissionException {
		if (!pb.getPermissions().isPrintAllowed(true))
			throw new PDFPermissionException(insufficientPermissionsMessage(Messages.bundle.getString("Printing"))); //$NON-NLS-1$
	}

	/**
	 * Whether the document's form reports a signature lock.
	 * 
	 * @param pb The <code>DocumentContext</code> instance
	 * @return true if the form is locked by a signature
	 */
	public static boolean isSignatureLocked(DocumentContext pb) {
		// The cast assumes the form is a FormImpl. A document without a form is never
		// signature-locked.
		if(pb.getForm() != null && ((FormImpl)pb.getForm()).hasSignatureLock())
			return true;
		return false;
	}

	/**
	 * Does this document contain a certifying signature
	 *
	 * @param pb	The <code>DocumentContext</code> instance to check for a certifying signature
	 * @return True if this document has a certifying signature
	 */
	public static boolean hasCertifyingSignature(DocumentContext pb) {
		// A missing form or a null field list counts as having no certifying signature.
		if(pb.getForm() != null && pb.getForm().getSignatureFields() != null) {
			for(SignatureField fld: pb.getForm().getSignatureFields()) {
				SignatureFieldImpl sf = (SignatureFieldImpl)fld;
				
				// All three conditions must hold on one field. Calling equals on the Integer
				// constant means a null permission level just fails the test instead of failing to
				// unbox.
				if (sf.getLock() != null && "All".equals(sf.getLockAction()) && Integer.valueOf(1).equals(sf.getPermissionLevel())) //$NON-NLS-1$
					return true;
			}
		}
		return false;
	}

	/**
	 * Creates the insufficient permissions message for the given operation.
	 *
	 * @param operation			Operation not permitted
	 *
	 * @return					A formatted message text.
	 */
	public static String insufficientPermissionsMessage(String operation) {
		// The operation text is passed as a MessageFormat argument, so quotes or braces in it are
		// not treated as format syntax.
		return MessageFormat.format(Messages.bundle.getString("InsufficientPermissions"), operation); //$NON-NLS-1$
	}
}
