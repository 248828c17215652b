package com.solvalio.word.docx;

import com.solvalio.docx.model.WordDocument;
import com.solvalio.document.PdfDocument;
import com.solvalio.metadata.DocumentProperties;
import com.solvalio.office.WordConvertOptions;
import com.solvalio.paging.SectionRenderer;
import com.solvalio.pdf.PDFException;
import com.solvalio.word.WordContent;
import com.solvalio.word.WordException;

import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.POIXMLProperties;

/**
 * A Word 2007 and later (OOXML) document, read by the Word library's model and laid out section by
 * section. Reading a stream that is not OOXML throws POIXMLException.
 */
public class DocxContent extends WordContent {

	private final WordDocument document;

	/**
	 * @param fallback true on the second attempt after a recoverable failure; the library lays out
	 *            the same way on both
	 */
	public DocxContent(InputStream in, WordConvertOptions options, boolean fallback) throws IOException {
		document = new WordDocument(in);
	}

	@Override
	public DocumentProperties getProperties() {
		POIXMLProperties properties = document.getProperties();
		if (properties == null || properties.getCoreProperties() == null) {
			return new DocumentProperties(null, null, null, null);
		}
		POIXMLProperties.CoreProperties core = properties.getCoreProperties();
		return new DocumentProperties(core.getCreator(), core.getTitle(), core.getSubject(), core.getKeywords());
	}

	@Override
	public void render(PdfDocument pdf) throws WordException, PDFException {
		SectionRenderer.renderSections(document, pdf);
	}
}
