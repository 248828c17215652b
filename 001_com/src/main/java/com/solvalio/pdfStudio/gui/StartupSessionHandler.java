/*
 * Batch operation built on BatchExportDialog: it supplies a FlattenExportDialog panel, counts runs
 * in UsageStats, and for each file only turns off annotation inclusion on the reader. The output
 * folder is stored and read through BatchSettings, and onStart does nothing.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdfStudio.util.UsageStats;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

public class StartupSessionHandler extends BatchExportDialog {

	@Override
	public ExportDialog createPanel(DocumentActions inActions) {
		return new FlattenExportDialog(inActions);
	}

	@Override
	protected void incrementCounter() {
		UsageStats.batchCmntsFlatCount++;
	}

	@Override
	protected void processFile(File tempFile, PdfDocumentReader doc, Hashtable<String, Object> fieldValues)
			throws PDFException, IOException {
		// The only per-file step here; the temp file and field values are not used.
		doc.setIncludeAnnotations(false);

	}

	@Override
	protected void saveOutputDir(String value) {
		BatchSettings.putValue(value);
	}

	@Override
	protected String loadOutputDir() {
		return BatchSettings.getValue();
	}

	@Override
	protected void onStart() {
	}
}
