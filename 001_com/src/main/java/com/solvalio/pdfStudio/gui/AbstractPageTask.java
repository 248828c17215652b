/*
 * Runs a page-by-page task over each input file: processFile first lets the subclass fill the
 * shared options table through prepareOptions, then hands each page chosen in the range editor to
 * processPage with that same table. The range editor wraps the export panel's page range selector,
 * which requires that panel to be a PageRangePanel2. It is built lazily, and showDialog builds it
 * before the dialog opens.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.document.OcrDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

public abstract class AbstractPageTask extends BatchExportDialog {
	
	PageRangeEditor pageRange;
	
	abstract public OcrDocument processPage(PdfDocumentReader pdfReaderPage, int nPage, Hashtable<String, Object> ht) throws PDFException, IOException;
	
	public abstract void prepareOptions(Hashtable<String, Object> options);
	
	@Override
	protected void processFile(File outFile, PdfDocumentReader pdfReader, Hashtable<String, Object> ht) throws PDFException,
			IOException {
		
		prepareOptions(ht);
		
		for (Integer nPage : pageRange.selectedPages(pdfReader)) {
			// The range editor yields 1-based page numbers, while processPage takes a 0-based
			// index, so page 1 is passed as 0.
			processPage(pdfReader, nPage - 1, ht);
		}
	}
	
	@Override
	public void showDialog(Window parent) {
		// Creates the range editor before opening so processFile finds pageRange set.
		getPageRange();
		super.showDialog(parent);
	}
	
	public PageRangeEditor getPageRange() {
		if (pageRange == null) {
			pageRange = new PageRangeEditor(((PageRangePanel2)getExportPanel()).getPageRangeSelector(), null);
			pageRange.setRangeFromBounds(1, 0, "PageAll"); //$NON-NLS-1$
		}
		
		return pageRange;
	}
	
	protected PageRangePanel2 getTaskHost() {
		return  (PageRangePanel2)getExportPanel();
	}
}
