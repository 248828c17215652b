package com.solvalio.reader.incremental;

import com.solvalio.document.IncrementalUpdates;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.source.ByteArraySource;
import com.solvalio.pdf.source.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The changes of an open document kept apart from the document's file: written as an
 * incremental update, they can be applied to the file again to get the changed document back.
 */
public class IncrementalDocument {

	private final PdfDocumentReader document;

	public IncrementalDocument(PdfDocumentReader document) {
		this.document = document;
	}

	public PdfDocumentReader getDocument() {
		return document;
	}

	/**
	 * Whether the document has changes not yet saved.
	 */
	public boolean hasUpdates() {
		return document.isModified();
	}

	/**
	 * Writes the changes as the update section a save would append to the document's file.
	 */
	public void writeUpdates(OutputStream out) throws IOException, PDFException {
		IncrementalUpdates.write(document, out);
	}

	/**
	 * Opens the document of the original with the updates written by writeUpdates applied; it
	 * reports the original as its source, so saving it writes the original's file.
	 */
	public static PdfDocumentReader applyUpdates(DataSource original, DataSource updates, IPassword password) throws IOException, PDFException {
		ByteArrayOutputStream combined = new ByteArrayOutputStream();
		original.getData().writeTo(combined);
		updates.getData().writeTo(combined);
		PdfDocumentReader document = new PdfDocumentReader(new ByteArraySource(combined.toByteArray(), original.getName(), original.getPath()), password);
		IncrementalUpdates.setSource(document, original);
		document.setModified(true);
		return document;
	}
}
