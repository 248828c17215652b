/*
 * Presents a DocumentChange to a PrinterJob as a Pageable: the page count comes from the document,
 * and the document itself prints every page. Each page format is the job's default page with the
 * imageable area widened to the whole paper, then passed through validatePage, which may adjust it
 * to the printer.
 */
package com.solvalio.pdf.document;

import com.solvalio.pdf.model.DocumentChange;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

public class PrintPageable implements Pageable {

	private PrinterJob printerJob;
	private DocumentChange document;
	
	public PrintPageable(PrinterJob printerJob, DocumentChange document) {
		
		this.printerJob = printerJob;
		this.document = document; 
	}
	
	@Override
	public PageFormat getPageFormat(int pageIndex) {
		PageFormat pageFormat = printerJob.defaultPage();
		Paper paper = pageFormat.getPaper();
		paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());
		pageFormat.setPaper(paper);
		return printerJob.validatePage(pageFormat);
	}

	@Override
	public int getNumberOfPages() {
		return document.getPageCount();
	}

	@Override
	public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
		// pageIndex is not used; the same object renders every page.
		return document;
	}

}
