package com.solvalio.pdf.ui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PrintSettings;

import java.awt.Window;
import java.awt.print.Pageable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Vector;

import javax.print.attribute.PrintRequestAttributeSet;

/**
 * The printing of several documents with one choice of printer and print options: the print
 * dialog is shown once (when asked for), and each document then gets its pages laid out with the
 * print settings.
 */
public class BatchPrintJob {

	public static final int RESULT_OK = 1;
	public static final int RESULT_CANCEL = 2;

	private final Window owner;
	private final PrinterJob printerJob;
	private final PrintRequestAttributeSet attributes;
	private final Vector<PdfDocumentReader> documents;
	private final PrintSettings printSettings;
	private boolean useDialog;
	private int result;

	/**
	 * @throws PrinterException when the job has no printer to print to
	 */
	public BatchPrintJob(Window owner, PrinterJob printerJob, PrintRequestAttributeSet attributes, Vector<PdfDocumentReader> documents,
			PrintSettings printSettings) throws PrinterException {
		if (printerJob.getPrintService() == null) {
			throw new PrinterException("No printer is installed"); //$NON-NLS-1$
		}
		this.owner = owner;
		this.printerJob = printerJob;
		this.attributes = attributes;
		this.documents = documents;
		this.printSettings = printSettings;
	}

	/**
	 * Whether getResult shows the print dialog first; without it the job prints to the current
	 * printer.
	 */
	public void setUseDialog(boolean useDialog) {
		this.useDialog = useDialog;
	}

	/**
	 * The print dialog's answer, shown the first time: RESULT_OK to print, RESULT_CANCEL not to.
	 * Nothing is printed when there is no document.
	 */
	public int getResult() {
		if (result == 0) {
			if (documents == null || documents.isEmpty()) {
				result = RESULT_CANCEL;
			} else if (useDialog) {
				result = printerJob.printDialog(attributes) ? RESULT_OK : RESULT_CANCEL;
			} else {
				result = RESULT_OK;
			}
		}
		return result;
	}

	/**
	 * The pages of the document laid out for the job's printer with the print settings.
	 */
	public Pageable createPageable(PdfDocumentReader document) {
		if (printSettings != null) {
			document.setPrintSettings(printSettings);
		}
		return document.getPageable(printerJob);
	}

	public Window getOwner() {
		return owner;
	}
}
