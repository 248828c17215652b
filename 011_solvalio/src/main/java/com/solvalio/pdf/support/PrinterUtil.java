package com.solvalio.pdf.support;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.PrintService;

/**
 * Chooses the printer of a print job by name.
 */
public class PrinterUtil {

	/**
	 * Sends the job to the print service of that name (case ignored).
	 *
	 * @throws PrinterException if no printer has that name, or the job does not take it.
	 */
	public static void setPrinter(PrinterJob job, String printerName) throws PrinterException {
		PrintService[] services = PrinterJob.lookupPrintServices();
		for (int i = 0; i < services.length; i++) {
			if (services[i].getName().equalsIgnoreCase(printerName)) {
				job.setPrintService(services[i]);
				return;
			}
		}
		throw new PrinterException("Printer not found: " + printerName); //$NON-NLS-1$
	}
}
