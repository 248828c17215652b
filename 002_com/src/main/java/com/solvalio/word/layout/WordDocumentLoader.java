/*
 * Reads a Word document from a stream into the WordDocument model and renders its sections into
 * the given PdfDocument. Parse failures reported as POIXMLException become ConversionException,
 * which callers can catch to try another reader. Layout failures become a plain WordException.
 */
package com.solvalio.word.layout;

import com.solvalio.docx.model.WordDocument;
import com.solvalio.document.PdfDocument;
import com.solvalio.pdf.PDFException;
import com.solvalio.paging.LayoutException;
import com.solvalio.paging.SectionRenderer;
import com.solvalio.word.WordException;

import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.POIXMLException;

public class WordDocumentLoader {
	public static void convert(PdfDocument pdf, InputStream in) throws IOException, WordException, PDFException {
		try {
			SectionRenderer.renderSections(new WordDocument(in), pdf);
		} catch (POIXMLException e) {
			throw new ConversionException("Couldn't create document, likely the input isn't a proper Word 2007/2010 file", e);
		} catch (LayoutException e) {
			throw new WordException("Failed to render document.", e);
		}
	}
	
	/**
	 * Both failure paths throw a WordException, so only this subtype tells an unreadable input
	 * apart from a rendering failure.
	 */
	public static class ConversionException extends WordException {
		private static final long serialVersionUID = 1L;

		public ConversionException(String msg, Throwable cause) {
			super (msg, cause);
		}
		
		public ConversionException(String msg) { super(msg); }
	}
}
