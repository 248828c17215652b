package com.solvalio.document.xref;

import com.solvalio.document.PdfDocument;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.io.ObjectStore;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfReference;

/**
 * Hands the dictionary of a page's annotation to the document's writer, so the next save writes
 * it again with the changes made since it was read. Only a dictionary stored as its own indirect
 * object is handed over; one held directly in the Annots array is written with that array.
 */
public class AnnotationRegistry {

	public static void register(ObjectStore writer, Annotation annot, PdfDocument document) throws PDFException {
		PdfDictionary dict = annot.getDictionary();
		PdfReference ref = dict == null ? null : dict.getReference();
		if (ref != null && ref.resolve() == dict) {
			writer.putObject(ref, dict);
		}
	}
}
