package com.solvalio.docmodel;

import com.solvalio.document.DocumentLayers;
import com.solvalio.document.PdfDocument;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;

import java.util.List;

/**
 * The layer edits of the layers pane on a document's model (see DocumentLayers).
 */
public final class RegistrationResult {

	private RegistrationResult() {
	}

	/**
	 * Takes the layers out of the document's optional content properties; with references, what
	 * refers to them on the pages stops doing so as well.
	 */
	public static void removeLayers(PdfDocument document, List<? extends Layer> layers, boolean references) throws PDFException {
		DocumentLayers.removeLayers(document, layers, references);
	}

	/**
	 * The catalog that holds the document's optional content properties, as LayerManager reads
	 * and updates them.
	 */
	public static PdfDictionary getOCProperties(PdfDocument document) throws PDFException {
		return DocumentLayers.getCatalog(document);
	}
}
