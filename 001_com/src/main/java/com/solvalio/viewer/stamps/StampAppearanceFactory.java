package com.solvalio.viewer.stamps;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.xfa.text.AppearanceStream;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Makes the appearance of a stamp kept in a file: the first page of the stamp's PDF file, drawn
 * in the document the stamp is made in, with the stamp's fields (date, author, page, ...) filled
 * from the given values.
 */
public class StampAppearanceFactory {

	private StampAppearanceFactory() {
	}

	public static AppearanceStream createAppearance(String stampFile, Hashtable<String, Object> fieldValues, PdfDocumentReader targetDocument, boolean visible) throws PDFException, IOException {
		PdfDocumentReader stampDocument = new PdfDocumentReader(stampFile, null);
		AppearanceStream appearance = new AppearanceStream(stampDocument.getPage(0), targetDocument);
		appearance.setFieldValues(fieldValues);
		appearance.setVisible(visible, null);
		return appearance;
	}
}
