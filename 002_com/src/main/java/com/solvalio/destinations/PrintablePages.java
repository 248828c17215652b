/*
 * Adapts a PrintableDocument to Java printing's Pageable interface. The page count comes from the
 * document, every index gets the same Printable, and each page format is the printer's default
 * paper with its margins removed.
 */
package com.solvalio.destinations;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

public class PrintablePages implements Pageable {

	private com.solvalio.pdf.printing.PrintableDocument pages;
	private PrinterJob printerJob;

	public PrintablePages(PrinterJob printerJob, com.solvalio.pdf.printing.PrintableDocument pages) {
		this.printerJob = printerJob;
		this.pages = pages;
	}
	
	public PageFormat getPageFormat(int pageIndex) {

		PageFormat pf;

		pf = printerJob.defaultPage();
		
		Paper p = pf.getPaper();
		
		// Use the whole paper as imageable area
		p.setImageableArea(0, 0, p.getWidth(), p.getHeight());
		
		pf.setPaper(p);

		// validatePage may shrink the zero-margin area back to what the printer can actually
		// print.
		pf = printerJob.validatePage(pf);
		return pf;
	}

	public int getNumberOfPages() {
		return pages.getPageCount();
	}

	public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
		return pages;
	}
}
