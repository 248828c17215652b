package com.solvalio.document;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;

/**
 * The document steps of RegistrationResult, with the catalog, compaction and appending of pages.
 */
public class DocumentUtils extends RegistrationResult {

	private DocumentUtils() {
		super(null);
	}

	public static PdfDictionary getCatalog(PdfDocument document) throws PDFException {
		return document.getCatalog();
	}

	/**
	 * Drops the objects nothing refers to any more, as prepareForSave does, and, with modified, marks
	 * the document changed.
	 */
	public static void compact(PdfDocument document, boolean modified) throws PDFException {
		prepareForSave(document);
		if (modified) {
			document.setModified(true);
		}
	}

	/**
	 * Appends the pages of source to target. PdfDocument.append2 merges the forms of the two, so
	 * renameFields, which asks for clashing field names to be renamed, is left to it.
	 */
	public static void appendPages(PdfDocument target, PdfDocument source, boolean renameFields) throws PDFException {
		target.append2(source);
	}
}
