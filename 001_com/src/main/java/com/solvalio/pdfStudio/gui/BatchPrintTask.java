/*
 * Prints a list of PDF files as one batch, reusing the export-dialog flow of BatchExportDialog
 * with its output-file hooks left empty. runBatch takes one of two paths. When the stored print
 * settings ask for the in-app print dialog and the platform does not force the native one, every
 * file is opened first, one BatchPrintJob collects the settings, and each open document is then
 * printed with its own pageable and job name. Otherwise the standard PrinterJob dialog is shown,
 * and each file is opened, printed and closed in turn. Both paths advance the progress dialog,
 * stop once it is no longer running, and pass the printed and failed counts and failures keyed by
 * file name to showResults.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdf.dialogs.StateCodes;
import com.solvalio.pdf.common.StringUtils;
import com.solvalio.pdf.ui.BatchPrintJob;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.logging.Logger;

import java.awt.Window;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;

public class BatchPrintTask extends BatchExportDialog {

	/**
	 * The cast holds because createPanel builds a PrintDialog; changing that return type breaks
	 * every caller of this method.
	 */
	private PrintDialog getPrintPanel() {
		return (PrintDialog) getExportPanel();
	}

	/**
	 * Close failures are only logged, so one bad document cannot stop the remaining ones from
	 * being closed.
	 */
	private void closeDocument(PdfDocumentReader doc) {
		try {
			doc.close();
		} catch (Throwable e) {
			Logger.log(e);
		}
	}

	@Override
	protected void showDialog(Window parent) {
		// The printer row and the options panel are removed and hidden before pack so the dialog
		// sizes without them; only then does the superclass show it.
		getPrintPanel().getOptionsPanel().remove(getPrintPanel().getPrinterField().getParent());
		getPrintPanel().getOptionsPanel().setVisible(false);
		getPrintPanel().pack();

		super.showDialog(parent);
	}

	/**
	 * Nothing is checked because runBatch writes no output files.
	 */
	@Override
	protected void checkOutputFiles() {
	}

	/**************************************************************************
	 * Prints the list of PDFs.
	 */
	@Override
	protected void runBatch(ProgressDialog pm, Vector<File> inputList, File strOutFolder, boolean booVerifyFile) {
		// printer job
		try {
			// One PrinterJob serves every document in either path, so settings chosen in its
			// dialog carry over from file to file.
			PrinterJob prnJob = PrinterJob.getPrinterJob();

			// Determine if the user wants to show the Solvalio print dialog.
			PrintSettings ps = BatchSettings.getPrintSettings();

			if (ps.isSolvalioPrintDialog() && !Platform.useNativePrintDialog()) {
				// Read the list of selected files into PdfDocumentReaders.
				Vector<PdfDocumentReader> pdr_docs = new Vector<PdfDocumentReader>(inputList.size());
				// A file that fails to open is reported and skipped, so pdr_docs can be shorter
				// than inputList and their indices no longer line up.
				for (int i = 0; i < inputList.size(); ++i) {
					try {
						pdr_docs.add(StudioApp.openDocument(inputList.get(i).getAbsolutePath(), this));
					} catch (PDFException e) {
						MessageDialog.showErrorWithException(getExportPanel(), LabelBundle.lookup.getString("Batch") + "-" + getExportPanel().getTitle(), //$NON-NLS-1$ //$NON-NLS-2$
								inputList.get(i).getName() + ": " + e.getMessage(), e); //$NON-NLS-1$
						Logger.log(e);
					}
				}

				// The same attribute set goes to the BatchPrintJob and to every print call below,
				// so attributes filled in there apply to all documents.
				PrintRequestAttributeSet attrs = new HashPrintRequestAttributeSet();

				BatchPrintJob pjd = new BatchPrintJob(getContext().getViewer().getOwner(), prnJob, attrs, pdr_docs, ps);
				pjd.setUseDialog(true);

				// Printing runs only when the result equals 1; any other result skips straight to
				// closing the opened documents.
				if (pjd.getResult() == 1) {

					StateCodes.state--;

					BatchSettings.setPrintSettings(ps);

					// Now print away.
					int docsPrinted = 0;
					int docsFailed = 0;
					Hashtable<String, Object> t = new Hashtable<String, Object>();
					// If the progress dialog stops running, the rest are left unprinted but are
					// still closed by the loop below.
					for (int i = 0; i < pdr_docs.size() && pm.isRunning(); ++i) {
						PdfDocumentReader pdr_doc = pdr_docs.get(i);

						// Integer percentage: with 3 documents the steps are 100/3=33, 200/3=66,
						// then 300/3=100.
						pm.setProgress((i + 1) * 100 / pdr_docs.size(), StringUtils.abbreviate(pdr_doc.getDataSource().getName(), 28));

						// The attribute set keeps one attribute per category, so this JobName
						// replaces the previous document's name.
						attrs.add(new JobName(pdr_doc.getDataSource().getName(), null));
						try {
							prnJob.setPageable(pjd.createPageable(pdr_doc));
							prnJob.print(attrs);
							++docsPrinted;
						} catch (Throwable e) {
							Logger.log(e);
							AppLog.logError(e, pdr_doc.getDataSource().getName());
							++docsFailed;
							// Failures are keyed by file name, so two failing files with the same
							// name keep only the later error while docsFailed still counts both.
							t.put(pdr_doc.getDataSource().getName(), e);
						}
					}

					showResults(t, docsFailed, docsPrinted);
				}

				// Runs whether or not the dialog result allowed printing, so every document opened
				// above is closed.
				for (PdfDocumentReader pdr_doc : pdr_docs) {
					closeDocument(pdr_doc);
				}

			} else if (prnJob.printDialog()) {
				int docsPrinted = 0;
				int docsFailed = 0;

				Hashtable<String, Object> t = new Hashtable<String, Object>();
				// A null or empty list prints nothing and shows no results.
				if (inputList != null && inputList.size() >= 1) {
					for (int i = 0; i < inputList.size() && pm.isRunning(); ++i) {

						File file = (File) inputList.get(i);
						pm.setProgress((i + 1) * 100 / inputList.size(), StringUtils.abbreviate(file.getName(), 28));

						try {
							PdfDocumentReader doc = StudioApp.openDocument(file.getAbsolutePath(), this);
							// The finally clause closes the document even when printing throws;
							// the error is then counted by the outer catch.
							try {
								prnJob.setPageable(doc.getPageable(prnJob));

								prnJob.print();
							} finally {
								closeDocument(doc);
							}

							// Reached only after print returns normally.
							++docsPrinted;
						} catch (Throwable e) {
							Logger.log(e);
							AppLog.logError(e, file.getName());
							++docsFailed;
							t.put(file.getName(), e);
						}
					}

					showResults(t, docsFailed, docsPrinted);
				}
			}
		} catch (PrinterException e) {
			// Printer errors not caught per document end the whole batch with a single error
			// dialog.
			Logger.log(e);
			MessageDialog.showErrorWithException(getExportPanel(), LabelBundle.lookup.getString("Batch") + "-" + getExportPanel().getTitle(), //$NON-NLS-1$ //$NON-NLS-2$
					e.getMessage(), e);
		}
	}

	@Override
	protected void processFile(File inputFileName, PdfDocumentReader pdfDocReader, Hashtable<String, Object> t) throws PDFException {
	}

	@Override
	protected void afterRun() {
	}

	@Override
	protected void saveOutputDir(String loadId) {
	}

	/**
	 * Returns null because this task keeps no output directory.
	 */
	@Override
	protected String loadOutputDir() {
		return null;
	}

	@Override
	public ExportDialog createPanel(DocumentActions da) {
		return new PrintDialog(da);
	}

	@Override
	protected void incrementCounter() {
		// Counts one batch print run per call.
		++UsageStats.batchPrintCount;
	}
}
