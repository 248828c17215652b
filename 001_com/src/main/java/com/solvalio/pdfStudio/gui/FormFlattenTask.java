/*
 * Runs the batch form flattening job: for each file the batch hands over, it flattens the
 * interactive form fields using the paint options from the batch settings. It also stores its
 * status string in the shared batch settings and counts each run in the usage statistics.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdfStudio.util.UsageStats;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

public class FormFlattenTask extends BatchExportDialog {
	private final BatchSettings batchSettings = BatchSettings.getInstance();

	@Override
	public ExportDialog createPanel(DocumentActions documentActions) {
		return new FlattenFormsDialog(documentActions.getSettingsStore(), documentActions.getAppSettings());
	}

	@Override
	protected void onStart() {
		// Do nothing
	}

	@Override
	protected void processFile(File src, PdfDocumentReader pdfDoc, Hashtable<String, Object> passwords) throws PDFException, IOException {
		// Files without an AcroForm are skipped unchanged, since they have no fields to flatten.
		if (pdfDoc.getAcroForm() != null)
			pdfDoc.flattenFields(settings.isPaintPushButtons(), settings.isPaintOnlyImageButtons(), settings.isPaintNonprintFields());
	}

	@Override
	protected void saveOutputDir(String status) {
		batchSettings.setFlattenStatus(status);
	}

	@Override
	protected String loadOutputDir() {
		return batchSettings.getFlattenStatus();
	}

	@Override
	protected void incrementCounter() {
		UsageStats.flattenFormsCount++;
	}
}
