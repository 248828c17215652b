/*
 * Holds one token of PDF syntax as its raw text; parsers test it with isKeyword, and writing emits
 * the text unchanged, ignoring the cipher and object numbers.
 */
package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.security.StreamCipher;
import com.solvalio.pdf.util.PdfWriter;

import java.io.IOException;

/**
 * A bare keyword read from PDF syntax, such as obj, endobj, R or a delimiter like "<<".
 */
public class PdfKeyword extends PdfObject {
	private String text;

	public PdfKeyword(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	@Override
	public boolean isKeyword(String keyword) {
		return text.equals(keyword);
	}

	@Override
	public void writeTo(PdfWriter writer, StreamCipher cipher, int objectNumber, int generation) throws IOException, PDFException {
		writer.writeString(text);
	}

	@Override
	public boolean sameValue(PdfObject o2) {
		// Two keywords have the same value only when their texts match exactly, case included.
		return o2 instanceof PdfKeyword && text.equals(((PdfKeyword) o2).text);
	}

	@Override
	public String toString() {
		return text;
	}
}
