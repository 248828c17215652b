/*
 * Comment-export dialog that reuses the inherited export options panel, giving it its own
 * localized title and exposing the inherited export combo box under another name.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.dialogs.Localizer;

import javax.swing.JComboBox;

public class ExportCommentsDialog extends CommentExportOptionsPanel {

	public ExportCommentsDialog(StudioApp parent, StudioMenuBar menuBar) {
		super(parent, menuBar);
	}

	@Override
	protected String getTitleText() {
		return Localizer.bundle.getString("ExportComments"); //$NON-NLS-1$
	}

	/**
	 * The list of export formats.
	 */
	public JComboBox<String> getFormatComboBox() {
		return getExportCombo();
	}
}
