package com.solvalio.pdfStudio.gui;

import javax.swing.JPanel;

import com.solvalio.pdfStudio.util.LabelBundle;

/**
 * The file list and destination of the batch comment flattening; the task has no options of its
 * own.
 */
public class FlattenExportDialog extends ExportDialog {

	public FlattenExportDialog(DocumentActions documentActions) {
		super(documentActions.getSettingsStore(), documentActions.getAppSettings());
	}

	@Override
	protected String getTitleText() {
		return LabelBundle.PropertyStrings.getString("FlattenComments"); //$NON-NLS-1$
	}

	@Override
	protected JPanel createOptionsPanel() {
		return new JPanel();
	}
}
