/*
 * Batch job that deletes all comments from each processed document. DeleteCommentsPanel supplies
 * the settings, BatchSettings stores the output folder, and incrementCounter bumps the
 * comment-deletion tally in UsageStats.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdfStudio.util.UsageStats;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

public class DocumentJob extends BatchExportDialog{

	@Override
	public ExportDialog createPanel(DocumentActions docActions) {
		return new DeleteCommentsPanel(docActions.getSettingsStore(), docActions.getAppSettings());
	}

	@Override
	protected void onStart() {
	}

	@Override
	protected void processFile(File file, PdfDocumentReader doc, Hashtable<String, Object> options) throws PDFException, IOException {
		// The options table is not read; the deletion always covers the whole document.
		doc.deleteAllComments();
	}

	@Override
	protected void saveOutputDir(String status) {
		BatchSettings.putValue(status);
	}

	@Override
	protected String loadOutputDir() {
		return BatchSettings.getValue();
	}

	@Override
	protected void incrementCounter() {
		UsageStats.batchCmntsDelCount++;		
	}

}
