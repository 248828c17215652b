package com.solvalio.pdf.objects;

/**
 * Wraps a signature dictionary.
 */
public class SignatureDictionary extends GenericDictionary {

	public SignatureDictionary(PdfDictionary dictionary) {
		super(dictionary);
	}
}
