package com.solvalio.reader;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.source.DocumentSource;
import com.solvalio.reader.incremental.IncrementalDocument;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Where the autosave keeps track of open documents: the changes of a document, and the source
 * (a cloud drive entry) a recovered document belongs to.
 */
public final class RegistrationResult {

	private static final Map<PdfDocumentReader, DocumentSource> attachedSources = new WeakHashMap<PdfDocumentReader, DocumentSource>();

	private RegistrationResult() {
	}

	/**
	 * The changes of the document, to be written apart from its file.
	 */
	public static Object getUpdater(PdfDocumentReader document) {
		return new IncrementalDocument(document);
	}

	/**
	 * Records that the document belongs to the source, such as the cloud drive entry it was
	 * downloaded from.
	 */
	public static synchronized void attachSource(PdfDocumentReader document, DocumentSource source) {
		attachedSources.put(document, source);
	}

	/**
	 * The source recorded with attachSource, or null.
	 */
	public static synchronized DocumentSource getAttachedSource(PdfDocumentReader document) {
		return attachedSources.get(document);
	}
}
