package com.solvalio.pdf.support;

import com.solvalio.document.BaseDocument;
import com.solvalio.pdf.PDFPermissionException;

import java.text.MessageFormat;

/**
 * Checks of a document's permissions before an operation, throwing PDFPermissionException with the
 * insufficient-permissions message when the operation is denied.
 */
public class PermissionChecker {

	/** Every bit of the P entry that grants an operation. */
	private static final int ALL_OPERATIONS = 4 | 8 | 16 | 32 | 256 | 512 | 1024 | 2048;

	/** The change (8) and assembly (1024) bits. */
	private static final int CHANGE_OPERATIONS = 8 | 1024;

	private PermissionChecker() {
	}

	public static void checkTextExtraction(BaseDocument doc) throws PDFPermissionException {
		if (!doc.getPermissions().isExtractTextGraphicsAllowed(true))
			throw new PDFPermissionException(getDeniedMessage(PdfMessages.bundle.getString("TextExtraction"))); //$NON-NLS-1$
	}

	public static void checkPrinting(BaseDocument doc) throws PDFPermissionException {
		if (!doc.getPermissions().isPrintAllowed(true))
			throw new PDFPermissionException(getDeniedMessage(PdfMessages.bundle.getString("Printing"))); //$NON-NLS-1$
	}

	/**
	 * Embedded files are added to the document's name tree, which needs the change permission.
	 */
	public static void checkFileAttachment(BaseDocument doc) throws PDFPermissionException {
		if (!doc.getPermissions().isChangeDocumentAllowed(true))
			throw new PDFPermissionException(getDeniedMessage(PdfMessages.bundle.getString("FileAttachment"))); //$NON-NLS-1$
	}

	/**
	 * Exporting a page's image extracts its text and graphics.
	 */
	public static void checkCanExtract(BaseDocument doc) throws PDFPermissionException {
		checkTextExtraction(doc);
	}

	public static void checkCanModify(BaseDocument doc) throws PDFPermissionException {
		if (!doc.getPermissions().isChangeDocumentAllowed(true))
			throw new PDFPermissionException(getDeniedMessage(PdfMessages.bundle.getString("ChangeDocument"))); //$NON-NLS-1$
	}

	public static void checkCanModifyAnnotations(BaseDocument doc) throws PDFPermissionException {
		if (!doc.getPermissions().isModifyAnnotsAllowed(true))
			throw new PDFPermissionException(getDeniedMessage(PdfMessages.bundle.getString("Comments"))); //$NON-NLS-1$
	}

	/**
	 * @return the insufficient-permissions message naming the operation.
	 */
	public static String getDeniedMessage(String operation) {
		return MessageFormat.format(PdfMessages.bundle.getString("InsufficientPermissions"), operation); //$NON-NLS-1$
	}

	/**
	 * @return the operations signatures leave to the document: all of them.
	 */
	public static int getPermissionFlags(BaseDocument doc) {
		return ALL_OPERATIONS;
	}

	/**
	 * @return the operations the document's signatures lock: a signed form locks changing and
	 *         assembling the document, which would break its signatures.
	 */
	public static int getSecurityFlags(BaseDocument doc) {
		if (doc.getAcroForm() != null && doc.getAcroForm().hasSignatureField())
			return CHANGE_OPERATIONS;
		return 0;
	}
}
