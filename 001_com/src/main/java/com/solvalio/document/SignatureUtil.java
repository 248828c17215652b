package com.solvalio.document;

import com.solvalio.pdf.forms.AcroForm;
import com.solvalio.pdf.form.SignatureFormField;

import java.util.Vector;

/**
 * Signature helpers of the document commands.
 */
public class SignatureUtil {

	/**
	 * @return true if a signature field of the document's form holds a signature.
	 */
	public static boolean hasSignatures(PdfDocument doc) {
		AcroForm form = doc.getAcroForm();
		if (form == null) {
			return false;
		}
		Vector<SignatureFormField> fields = form.getSignatureFields();
		if (fields == null) {
			return false;
		}
		for (int i = 0; i < fields.size(); i++) {
			if (fields.get(i).isSigned()) {
				return true;
			}
		}
		return false;
	}
}
