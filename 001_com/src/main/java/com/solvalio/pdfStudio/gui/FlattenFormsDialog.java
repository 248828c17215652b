package com.solvalio.pdfStudio.gui;

import javax.swing.JPanel;

import com.solvalio.pdfStudio.util.LabelBundle;

/**
 * The file list and destination of the batch form flattening; the task has no options of its own.
 */
public class FlattenFormsDialog extends ExportDialog {

	public FlattenFormsDialog(StudioApp app, StudioMenuBar parent) {
		super(app, parent);
	}

	@Override
	protected String getTitleText() {
		return LabelBundle.PropertyStrings.getString("FlattenFields"); //$NON-NLS-1$
	}

	@Override
	protected JPanel createOptionsPanel() {
		return new JPanel();
	}
}
