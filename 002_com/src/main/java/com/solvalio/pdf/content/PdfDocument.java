package com.solvalio.pdf.content;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.StringArrayProvider;
import com.solvalio.pdf.io.ObjectStore;
import com.solvalio.pdf.source.DocumentSource;
import com.solvalio.pdf.xref.CrossRefTable;

import java.io.IOException;

/**
 * A document read through its cross-reference table, together with the bytes it was read from, so
 * that changes can be appended to them or the whole document written anew.
 */
public class PdfDocument extends CrossRefTable implements ObjectStore {
	/**
	 * The document as read or last committed; null for a new document, or once the objects were
	 * collected for a full rewrite.
	 */
	protected ContentStream baseContent;

	/**
	 * An empty document: no objects, no trailer.
	 */
	protected PdfDocument() {
	}

	/**
	 * Reads the document of the source; the provider gives the passwords tried when it is
	 * encrypted.
	 */
	public PdfDocument(DocumentSource source, StringArrayProvider provider) throws PDFException, IOException {
		super(source, provider == null ? null : provider::getValues);

		// The table reads from past any bytes before the header, so the offsets it keeps are
		// offsets into these bytes.
		byte[] content = new byte[(int) reader.length()];
		reader.read(0, content, 0, content.length);
		baseContent = new ContentStream(content);
	}

	/**
	 * Drops the objects, the trailer and the content of the document.
	 */
	public void reset() {
		objectTable.clear();
		trailer = null;
		xrefRefs = null;
		encryption = null;
		baseContent = null;
	}
}
