/*
 * Writes the keyword null and counts any other PdfNull as the same value, whatever its owner or
 * place in the document.
 */
package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.security.StreamCipher;
import com.solvalio.pdf.util.PdfWriter;

import java.io.IOException;

public class PdfNull extends PdfObject {

	@Override
	public void writeTo(PdfWriter writer, StreamCipher cipher, int objNum, int genNum) throws IOException, PDFException {
		writer.writeString("null");
	}

	@Override
	public boolean sameValue(PdfObject other) {
		return other instanceof PdfNull;
	}

}
