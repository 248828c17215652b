package com.solvalio.ooxml.docx;

import com.solvalio.document.PdfDocument;
import com.solvalio.pdf.PDFException;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.xwpf.usermodel.BreakType;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;

/**
 * Writes the text of a PDF document as a Word document: one paragraph for each line of a page's
 * text, and a page break between pages. Layout, fonts and images are not carried over.
 */
public class DocxExporter {
	private final PdfDocument document;

	public DocxExporter(PdfDocument document) {
		this.document = document;
	}

	/**
	 * Writes the Word document to the stream and closes it.
	 */
	public void export(OutputStream out) throws PDFException, IOException {
		XWPFDocument docx = new XWPFDocument();
		int pageCount = document.getPageCount();
		for (int i = 0; i < pageCount; i++) {
			String text = document.extractText(i);
			String[] lines = text == null ? new String[0] : text.split("\r\n|\r|\n"); //$NON-NLS-1$
			XWPFParagraph paragraph = null;
			for (String line : lines) {
				paragraph = docx.createParagraph();
				paragraph.createRun().setText(line);
			}
			if (i < pageCount - 1) {
				if (paragraph == null) {
					paragraph = docx.createParagraph();
				}
				paragraph.createRun().addBreak(BreakType.PAGE);
			}
		}
		try {
			docx.write(out);
		} finally {
			out.close();
		}
	}
}
