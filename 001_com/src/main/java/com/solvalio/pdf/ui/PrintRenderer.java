package com.solvalio.pdf.ui;

import com.solvalio.document.PrintableDocument;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.model.DocumentModel;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

import javax.print.attribute.PrintRequestAttributeSet;

/**
 * The pages a viewer prints (Viewer.createPrintable): the document, or what its formatter makes of
 * it, one printer page per document page.
 */
public class PrintRenderer implements Pageable {

	private final PrinterJob job;
	private final IPDFDocument document;
	private final PrintRequestAttributeSet attributes;
	private final PrintSettings settings;
	private DocumentFormatter formatter;
	private Pageable pages;

	public PrintRenderer(PrinterJob job, IPDFDocument document, PrintRequestAttributeSet attributes, PrintSettings settings) {
		this.job = job;
		this.document = document;
		this.attributes = attributes;
		this.settings = settings;
	}

	/**
	 * Sets what makes the printed document from the open one; null prints it as it is.
	 */
	public void setFormatter(DocumentFormatter formatter) {
		this.formatter = formatter;
		pages = null;
	}

	public DocumentFormatter getFormatter() {
		return formatter;
	}

	public PrintRequestAttributeSet getAttributes() {
		return attributes;
	}

	public PrintSettings getSettings() {
		return settings;
	}

	/**
	 * The pages to print, made on first use: the formatter gets the document and the printer's
	 * default page.
	 */
	private Pageable getPages() {
		if (pages == null) {
			IPDFDocument printed = document;
			if (formatter != null) {
				try {
					printed = formatter.formatDocument(document, false, job.defaultPage());
				} catch (PDFException e) {
					Logger.log(e);
					throw new IllegalStateException(e);
				}
			}
			pages = new PrintableDocument(job, (DocumentModel) printed);
		}
		return pages;
	}

	@Override
	public int getNumberOfPages() {
		return getPages().getNumberOfPages();
	}

	@Override
	public PageFormat getPageFormat(int pageIndex) {
		return getPages().getPageFormat(pageIndex);
	}

	@Override
	public Printable getPrintable(int pageIndex) {
		return getPages().getPrintable(pageIndex);
	}
}
