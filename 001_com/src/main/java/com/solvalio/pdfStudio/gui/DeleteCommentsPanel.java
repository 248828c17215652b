/*
 * Gives the inherited export dialog a localized delete-comments title and an empty options panel,
 * so the dialog adds no settings of its own.
 */
package com.solvalio.pdfStudio.gui;

import javax.swing.JPanel;

import com.solvalio.pdfStudio.util.LabelBundle;

public class DeleteCommentsPanel extends ExportDialog {

	public DeleteCommentsPanel(StudioApp app, StudioMenuBar mnu) {
		super(app, mnu);
	}
	
	@Override
	protected String getTitleText() {
		return LabelBundle.PropertyStrings.getString("DeleteComments"); //$NON-NLS-1$
	}

	@Override
	protected JPanel createOptionsPanel() {
		return new JPanel();
	}

}
