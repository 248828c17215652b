package com.solvalio.pdfStudio.gui;

import javax.swing.JPanel;

import com.solvalio.pdfStudio.util.LabelBundle;

/**
 * Batch panel for text extraction. Its options panel is an empty JPanel.
 */
public class ExtractTextPanel extends ExportDialog {
	
	private static final long serialVersionUID = -5729162888701662711L;
	
	private JPanel textPanel;

	public ExtractTextPanel(DocumentActions documentActions) {
		super(documentActions.getSettingsStore(), documentActions.getAppSettings());
	}

	/**
	 * Return the title to be used in the titled border at the top of the panel
	 */
	@Override
	protected String getTitleText() {
		return LabelBundle.PropertyStrings.getString("ExtractTextBatch"); //$NON-NLS-1$
	}
	
	/**
	 * Return the main options panel for this export.
	 */
	@Override
	protected JPanel createOptionsPanel() {
		// Created once and reused on later calls.
		if (textPanel == null){
			textPanel = new JPanel();
		}

		return textPanel;
	}
}
