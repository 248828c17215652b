package com.solvalio.rendering;

import com.solvalio.document.PdfDocument;
import com.solvalio.office.WordConvertOptions;
import com.solvalio.pdf.PDFException;
import com.solvalio.word.WordContent;
import com.solvalio.word.WordException;

import java.io.IOException;

/**
 * Lays a parsed Word document out on new pages of a PDF document.
 */
public class DocumentRenderer {

	private DocumentRenderer() {
	}

	/**
	 * @throws RenderFailedException when the layout fails
	 */
	public static void render(WordContent content, PdfDocument document, WordConvertOptions options) throws IOException, PDFException, RenderFailedException {
		try {
			content.render(document);
		} catch (WordException e) {
			throw new RenderFailedException(e.getMessage(), e);
		}
	}
}
