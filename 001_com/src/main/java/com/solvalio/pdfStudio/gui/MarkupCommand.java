/*
 * Runs each picked PDF document through a PdfXConverter by handing it a PdfXOneConversion built
 * with the sRGB profile. execute must run first, because processDocument uses the converter that
 * execute creates. write keeps the source file's name for processDocument to use.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.preflight.conversion.PdfXOneConversion;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.File;
import java.io.IOException;

/**
 * Batch PDF/X: marks each PDF file the user picks as PDF/X-1a:2001 through PdfXConverter.
 */
public class MarkupCommand extends BatchDocumentTask {
	private PdfXConverter converter;
	private String fileName;

	public void execute(DocumentActions docActions) {
		converter = new PdfXConverter(docActions);
		start(docActions);
	}

	@Override
	protected String getTitle() {
		return "PDF/X"; //$NON-NLS-1$
	}

	@Override
	protected void write(PdfDocumentReader doc, File source, File folder) throws PDFException, IOException {
		// The name is kept so that processDocument can name the conversion when the reader has no
		// file of its own.
		fileName = source.getName();
		super.write(doc, source, folder);
	}

	@Override
	protected void processDocument(PdfDocumentReader doc) throws PDFException {
		PdfXOneConversion conversion = new PdfXOneConversion(ICC_Profile.getInstance(ColorSpace.CS_sRGB));
		conversion.setFileName(doc.getFile() != null ? doc.getFile().getName() : fileName);
		converter.convert(conversion, null, doc);
	}
}
