/*
 * Supplies the dialog base with an initial-view title and a ViewSettingsPanel options panel, which
 * is built on the first request and returned unchanged on later calls.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdfStudio.util.LabelBundle;

public class BatchInitialViewPanel extends ExportDialog {

	ViewSettingsPanel panel;

	public BatchInitialViewPanel(DocumentActions documentActions) {
		super(documentActions.getSettingsStore(), documentActions.getAppSettings());
	}

	@Override
	protected String getTitleText() {
		return LabelBundle.lookup.getString("InitialViewBatch");
	}

	@Override
	protected ViewSettingsPanel createOptionsPanel() {
		if (panel == null) {
			panel = new ViewSettingsPanel(0);
		}

		return panel;
	}
}
