package com.solvalio.pdf.ui;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dom.IPDFDocument;

import java.awt.print.PageFormat;

/** 
 * An interface to format a document.
 ***/

public interface DocumentFormatter {

	/**
	 * Formats the document.
	 * 
	 * @param document
	 * @param _shouldClone
	 * @param _pageFormat
	 * @return
	 * @throws PDFException
	 */
	public IPDFDocument formatDocument(IPDFDocument document, boolean _shouldClone, PageFormat _pageFormat) throws PDFException;

}
