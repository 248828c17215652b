package com.solvalio.pdf.crypto;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.util.PdfWriter;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.security.StreamCipher;

import java.io.IOException;

/**
 * Encryption dictionary made for a document being encrypted. Its strings (O, U, OE, UE, Perms)
 * are written as they are, never through the document's cipher.
 */
public class NewEncryptDict extends PdfDictionary {

	@Override
	public void encrypt(StreamCipher cipher, int objectNumber, int generation) throws PDFException {
	}

	@Override
	public void writeTo(PdfWriter writer, StreamCipher cipher, int objectNumber, int generation) throws IOException, PDFException {
		super.writeTo(writer, null, objectNumber, generation);
	}
}
