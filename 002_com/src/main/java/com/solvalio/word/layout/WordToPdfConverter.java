/*
 * Renders a Word file into a PdfDocument during construction, then lets callers save it to a path
 * or write it to a stream, with or without encryption. load buffers the whole input first so it
 * can be read twice. WordDocumentLoader reads it first; if that throws ConversionException,
 * WordDocumentRenderer reads the same bytes again from the start.
 */
package com.solvalio.word.layout;

import com.solvalio.document.PdfDocument;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.util.ByteBuilder;
import com.solvalio.word.PDFSecuritySettings;
import com.solvalio.word.WordException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WordToPdfConverter {
	private PdfDocument document;

	public WordToPdfConverter(InputStream in) throws PDFException, IOException, WordException {
		this.document = new PdfDocument();
		load(in);
	}
	
	public void load(InputStream in) throws WordException, PDFException, IOException {
		ByteBuilder bb = new ByteBuilder();
		// The input stream is consumed here. Each getInputStream(0) call below then reads the
		// buffered bytes from the beginning.
		bb.readFrom(in);
		try {
			WordDocumentLoader.convert(document, bb.getInputStream(0));
		} catch (WordDocumentLoader.ConversionException e) {
			// Not a Word 2007/2010 file, fall back to the other renderer
			WordDocumentRenderer.convert(document, bb.getInputStream(0));
		}
	}
	
	public void saveAs(String path) throws IOException, PDFException {
		document.saveToFile(path);
	}
	
	public void writeTo(OutputStream out) throws IOException, PDFException {
		document.save(out);
	}
	
	/**
	 * Security is applied to the shared document before it is written, so this method and
	 * writeEncrypted differ only in where the output goes.
	 */
	public void saveEncrypted(String path, PDFSecuritySettings settings) throws PDFException, IOException {
		document.setSecurity(settings.getOpenPassword(), settings.getPermissionsPassword(), settings.getPermissions(), null, settings.getEncryptType());
		document.saveToFile(path);
	}
	
	public void writeEncrypted(OutputStream out, PDFSecuritySettings settings) throws PDFException, IOException {
		document.setSecurity(settings.getOpenPassword(), settings.getPermissionsPassword(), settings.getPermissions(), null, settings.getEncryptType());
		document.save(out);
	}
	
	public PdfDocument getDocument() {
		return document;
	}
	
	public int getPageCount() {
		return document.getPageCount();
	}
}
