package com.solvalio.document;

import com.solvalio.pdf.font.LayerManager;

/**
 * Reaches the optional content (layers) of a document and the resources of its pages for the
 * renderers and writers outside this package.
 */
public final class DocumentAccess {

	private DocumentAccess() {
	}

	/**
	 * @return the document's optional content groups and their states.
	 */
	public static LayerManager getLayers(PdfDocument document) {
		return document.getStructure();
	}

	public static void setModified(PdfDocument document, boolean modified) {
		document.setModified(modified);
	}

	/**
	 * @return the document's named destinations, which the destinations pane lists and edits.
	 */
	public static Destinations getDestinations(PdfDocument document) {
		return document.getDestinations();
	}

	public static com.solvalio.pdf.objects.PdfDictionary getCatalog(PdfDocument document) throws com.solvalio.pdf.PDFException {
		return document.getCatalog();
	}

	/**
	 * Reads the page's resource dictionary again, so names added to it since the page was read
	 * (such as a form registered for a stamp) are found when the page is drawn.
	 */
	public static void refreshResources(PdfPage page) throws com.solvalio.pdf.PDFException {
		com.solvalio.pdf.objects.PdfObject resources = page.pageDict.get("Resources"); //$NON-NLS-1$
		if (page.resources != null && resources instanceof com.solvalio.pdf.objects.PdfDictionary) {
			page.resources.setResources((com.solvalio.pdf.objects.PdfDictionary) resources);
		}
	}
}
