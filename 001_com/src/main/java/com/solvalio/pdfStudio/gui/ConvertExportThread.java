/*
 * Converts the open PDF into a Word, Excel or PowerPoint file on a worker thread. It shows an
 * indeterminate progress dialog and saves the reader's document to a temporary PDF, which goes
 * through the encryption save when that is enabled. That file and any document password are then
 * fed to the matching Convert call, and the export is counted. On success the output file is
 * opened with the desktop. A failure is logged and reported on the event thread through
 * ConversionErrorRunnable, and the dialog is then disposed and the reader closed if closeOnFinish
 * is set.
 */
package com.solvalio.pdfStudio.gui;

import com.pdftron.pdf.Convert;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.logging.Logger;
import com.solvalio.model.document.DocumentSecurity;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdfStudio.util.UsageStats;

import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.SwingUtilities;

class ConvertExportThread extends Thread {
	final DocumentActions documentActions;
	private final String outputPath;
	private final DocumentActions.ConvertTarget target;
	private final boolean closeOnFinish;
	private final PdfDocumentReader reader;

	ConvertExportThread(DocumentActions documentActions, String outputPath, DocumentActions.ConvertTarget target, boolean closeOnFinish, PdfDocumentReader reader) {
		this.documentActions = documentActions;
		this.outputPath = outputPath;
		this.target = target;
		this.closeOnFinish = closeOnFinish;
		this.reader = reader;
	}

	@Override
	public void run() {
		// A null path returns before any dialog, conversion or reader close, even when
		// closeOnFinish is set.
		if (outputPath == null) {
			return;
		}

		final ProgressDialog progressDialog =
			ProgressDialog.create(documentActions.parentFrame, target.getLabel());
		progressDialog.setIndeterminate(true);
		progressDialog.setVisible(true);
		// Nothing in run checks for cancellation, so the cancel button is hidden.
		progressDialog.getCancelButton().setVisible(false);

		try {
			// Convert works from a file path, so the in-memory document is first written to a temp
			// file; the inner finally deletes it whether or not conversion succeeds.
			File temp = File.createTempFile("xodo", ".pdf");
			try {

			FileOutputStream out3 = new FileOutputStream(temp);
			try {
				reader.save(out3);
			} finally {
				out3.close();
			}

			if (StudioApp.isEncryptionEnabled()) {
				documentActions.saveWithEncryption(temp, reader);
			}
			
			// Only a document with a security handler supplies a password; null leaves each
			// options object's password unset.
			String password =
				reader.hasSecurityHandler() ?
					DocumentSecurity.forDocument(reader).getEncryption().getPassword() : null;

			switch (target) {
				case WORD:
					Convert.WordOutputOptions wordOutputOptions = new Convert.WordOutputOptions();
					if (password != null) {
						wordOutputOptions.setPDFPassword(password);
					}
					Convert.toWord(temp.getAbsolutePath(), outputPath, wordOutputOptions);
					UsageStats.wordExports++;
					break;

				case EXCEL:
					Convert.ExcelOutputOptions excelOutputOptions = new Convert.ExcelOutputOptions();
					excelOutputOptions.setNonTableContent(documentActions.getDocumentOptions().getNonTableContent());
					// The Word convert mode setting picks the Excel sheet layout: "SingleSheet" or
					// "PageSingleSheet"; any other value leaves the option defaults.
					if (ColorUtil.isEqual(documentActions.getDocumentOptions().getWordConvertMode(), "SingleSheet")) {
						excelOutputOptions.setSingleSheet(true);
					} else if (ColorUtil.isEqual(documentActions.getDocumentOptions().getWordConvertMode(), "PageSingleSheet")) {
						excelOutputOptions.setPageSingleSheet(true);
					}
					if (password != null) {
						excelOutputOptions.setPDFPassword(password);
					}
					Convert.toExcel(temp.getAbsolutePath(), outputPath, excelOutputOptions);
					UsageStats.excelExports++;
					break;

				case POWERPOINT:
					Convert.PowerPointOutputOptions powerPointOutputOptions = new Convert.PowerPointOutputOptions();
					if (password != null) {
						powerPointOutputOptions.setPDFPassword(password);
					}
					Convert.toPowerPoint(temp.getAbsolutePath(), outputPath, powerPointOutputOptions);
					UsageStats.powerPointExports++;
					break;

				// Any other target converts nothing but still reaches the desktop open below.
				default:
					break;
			}

			} finally {
				temp.delete();
			}

			// Reached only after the switch and the temp cleanup; a failure to open the output is
			// reported like a conversion failure.
			Desktop.getDesktop().open(new File(outputPath));
		} catch (final Throwable e) {
			Logger.error(e);
			// The error report is posted to the event thread rather than run on this worker
			// thread.
			SwingUtilities.invokeLater(new ConversionErrorRunnable(this, target, e));
		} finally {
			progressDialog.dispose();
			if (closeOnFinish) {
				try {
					// Close errors are ignored so they cannot replace an earlier result or error
					// report.
					reader.close();
				} catch (Exception ignore) {
				}
			}
		}
	}
}
