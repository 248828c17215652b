package com.solvalio.document;

import com.solvalio.pdf.model.DocumentModel;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

/**
 * PrintableDocument implements the java.awt.print.Pageable interface for a
 * PDF document.
 */
public class PrintableDocument implements Pageable {

	private PrinterJob printerJob;
	private DocumentModel printable;

	public PrintableDocument(PrinterJob printerJob, DocumentModel printable) {
		this.printerJob = printerJob;
		this.printable = printable;
	}

	/**
	 * Get the PageFormat for the page at the given index.
	 */
	public PageFormat getPageFormat(int index) {
		// Every index gets the printer's default page with the imageable area widened to the whole
		// sheet, so output is not clipped to default margins. validatePage then trims it to what
		// the printer accepts.
		PageFormat pf = printerJob.defaultPage();
		Paper p = pf.getPaper();
		p.setImageableArea(0, 0, p.getWidth(), p.getHeight());
		pf.setPaper(p);
		return printerJob.validatePage(pf);
	}

	/**
	 * Return the number of pages available for printing.
	 */
	public int getNumberOfPages() {
		return printable.getPageCount();
	}

	/**
	 * Get a Printable to render the page at the given index.
	 */
	public Printable getPrintable(int index) throws IndexOutOfBoundsException {
		// One Printable serves every index; it receives the page index in its print call.
		return printable;
	}
}
