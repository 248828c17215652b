package com.solvalio.pdfStudio.compare;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.PdfPage;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Vector;

/**
 * Compares documents as layers: a new document whose pages hold, each on a layer of its own named
 * after its document, the pages of the same number of the document shown and of the other
 * documents. Turning the layers on and off in the layers pane shows what differs.
 */
public class LayerComparison {
	// the resolution the pages are drawn into the layers at
	private static final int DPI = 150;

	private final DocumentActions docActions;
	private final Vector<PdfDocumentReader> others;

	/**
	 * @param others the documents to compare the one shown with
	 */
	public LayerComparison(DocumentActions docActions, Vector<PdfDocumentReader> others) {
		this.docActions = docActions;
		this.others = others;
	}

	/**
	 * Builds the comparison and opens it in a new tab.
	 */
	public void show() {
		PdfDocumentReader current = docActions.getDocument() == null ? null : docActions.getDocument().getDocument();
		if (current == null) {
			return;
		}
		Vector<PdfDocumentReader> documents = new Vector<PdfDocumentReader>();
		documents.add(current);
		documents.addAll(others);
		try {
			PdfDocumentReader result = compare(documents);
			docActions.getSettingsStore().newDocument(docActions.getDocument(), result);
		} catch (PDFException e) {
			MessageDialog.showErrorWithException(docActions.getAppSettings(), LabelBundle.lookup.getString("Compare"), e.getMessage(), e); //$NON-NLS-1$
		}
	}

	private static PdfDocumentReader compare(Vector<PdfDocumentReader> documents) throws PDFException {
		PdfDocumentReader result = new PdfDocumentReader();
		Layer[] layers = new Layer[documents.size()];
		int pageCount = 0;
		for (int d = 0; d < documents.size(); d++) {
			PdfDocumentReader doc = documents.get(d);
			String name = doc.getDataSource() != null ? doc.getDataSource().getName() : null;
			layers[d] = result.addOptionalContentGroup((d + 1) + ": " + (name != null ? name : "-"), 1); //$NON-NLS-1$ //$NON-NLS-2$
			pageCount = Math.max(pageCount, doc.getPageCount());
		}
		for (int i = 0; i < pageCount; i++) {
			PdfPage sheet = null;
			for (int d = 0; d < documents.size(); d++) {
				PdfDocumentReader doc = documents.get(d);
				if (i >= doc.getPageCount()) {
					continue;
				}
				BufferedImage image = doc.getPage(i).renderImage(DPI);
				double width = image.getWidth() * 72.0 / DPI;
				double height = image.getHeight() * 72.0 / DPI;
				if (sheet == null) {
					// the page takes the size of the first document that has it
					sheet = result.addBlankPage(width, height);
				}
				Graphics2D g = sheet.createOptionalContentGraphics(layers[d]);
				try {
					g.drawImage(image, 0, 0, (int) Math.round(width), (int) Math.round(height), null);
				} finally {
					g.dispose();
				}
			}
		}
		return result;
	}
}
