package com.solvalio.pdfProcess;

import com.solvalio.document.PdfDocument;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.StringArrayProvider;
import com.solvalio.pdf.annotations.TextMarkup;
import com.solvalio.pdf.fonts.ResourceContext;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * A PDF document of the Process API: 002's PdfDocument (pages, annotations, demo mode, saving),
 * with the annotation factory and the save its callers use.
 */
public class PDFDocument extends PdfDocument {
	private AnnotationFactory annotationFactory;

	/**
	 * A new, empty document.
	 */
	public PDFDocument() throws PDFException {
		super();
	}

	/**
	 * @param fileName the PDF file to open
	 * @param password the password provider, or null
	 */
	public PDFDocument(String fileName, StringArrayProvider password) throws PDFException {
		super(fileName, password);
	}

	public AnnotationFactory getAnnotationFactory() {
		if (annotationFactory == null) {
			annotationFactory = new AnnotationFactory();
		}
		return annotationFactory;
	}

	/**
	 * Saves the document to a file.
	 */
	public void saveDocument(String fileName) throws IOException, PDFException {
		saveToFile(fileName);
	}

	/**
	 * Saves the document to a stream.
	 */
	public void saveDocument(OutputStream out) throws IOException, PDFException {
		save(out);
	}

	/**
	 * Makes annotations for the pages of this document.
	 */
	public class AnnotationFactory {
		/**
		 * @param contents the text of the markup
		 * @param quadList quadrilaterals in PDF user space
		 * @param subtype Highlight, Underline, StrikeOut or Squiggly
		 */
		public TextMarkup createTextMarkup(String contents, Vector<Point2D[]> quadList, String subtype) {
			return new TextMarkup(contents, quadList, subtype, (ResourceContext) getContentSource());
		}
	}
}
