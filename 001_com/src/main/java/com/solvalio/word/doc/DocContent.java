package com.solvalio.word.doc;

import com.solvalio.document.PdfDocument;
import com.solvalio.metadata.DocumentProperties;
import com.solvalio.office.OfficeException;
import com.solvalio.office.WordConvertOptions;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.util.ByteBuilder;
import com.solvalio.word.WordContent;
import com.solvalio.word.WordException;
import com.solvalio.word.layout.WordDocumentRenderer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * A Word 97-2003 document, read by the Word library's renderer for that format. Reading an OOXML
 * stream throws OfficeXmlFileException, an older format OldWordFileFormatException.
 */
public class DocContent extends WordContent {

	private final ByteBuilder data = new ByteBuilder();
	private final DocumentProperties properties;

	/**
	 * @throws OfficeException when the file is an OLE file without a Word document in it, such as
	 *             another Office file
	 */
	public DocContent(InputStream in, WordConvertOptions options) throws IOException, OfficeException {
		data.readFrom(in);
		HWPFDocument document;
		try {
			document = new HWPFDocument(new POIFSFileSystem(data.getInputStream(0)));
		} catch (FileNotFoundException e) {
			throw new OfficeException("The file holds no Word document", e); //$NON-NLS-1$
		}
		SummaryInformation info = document.getSummaryInformation();
		if (info != null) {
			properties = new DocumentProperties(info.getAuthor(), info.getTitle(), info.getSubject(), info.getKeywords());
		} else {
			properties = new DocumentProperties(null, null, null, null);
		}
	}

	@Override
	public DocumentProperties getProperties() {
		return properties;
	}

	@Override
	public void render(PdfDocument pdf) throws IOException, WordException, PDFException {
		WordDocumentRenderer.convert(pdf, data.getInputStream(0));
	}
}
