package com.solvalio.base;

import com.solvalio.document.PdfDocument;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.forms.AcroForm;
import com.solvalio.pdf.forms.SignatureField;

import java.util.Vector;

/**
 * Finds and removes the digital signatures of a document's signature fields.
 */
public class SignatureUtils {

	/**
	 * @return true when a signature field of the document holds a signature.
	 */
	public static boolean hasSignatures(PdfDocument doc) {
		Vector<SignatureField> fields = getSignatureFields(doc);
		for (int i = 0; i < fields.size(); i++) {
			if (fields.get(i).isSigned()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes the signature value of every signed field, and the certification of the document.
	 * The fields stay, unsigned.
	 */
	public static void removeSignatures(PdfDocument doc) throws PDFException {
		Vector<SignatureField> fields = getSignatureFields(doc);
		for (int i = 0; i < fields.size(); i++) {
			if (fields.get(i).isSigned()) {
				fields.get(i).getDictionary().remove("V"); //$NON-NLS-1$
			}
		}
		doc.clearSignature();
	}

	private static Vector<SignatureField> getSignatureFields(PdfDocument doc) {
		AcroForm form = doc.getAcroForm();
		Vector<SignatureField> fields = null;
		if (form != null && form.getFields() != null) {
			// null when the form has no signature field
			fields = form.getFieldsOfType(SignatureField.class);
		}
		return fields != null ? fields : new Vector<SignatureField>();
	}
}
