/*
 * Supplies the shared export dialog with an image-export options panel, a batch title and a fixed
 * 600 by 650 size.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdfStudio.ui2.ImageExportOptions;
import com.solvalio.pdfStudio.util.LabelBundle;

import javax.swing.JPanel;

public class ExtractImagesBatchDialog extends ExportDialog {
	private static final long serialVersionUID = -5729162888701662711L;
	
	private ImageExportOptions panel;

	public ExtractImagesBatchDialog(DocumentActions da) {
		super(da.getSettingsStore(), da.getAppSettings());
	}

	protected void sizeDialog() {
		setSize(600, 650);
	}
	
	@Override
	protected JPanel createOptionsPanel() {
		// Created once and cached; the batch export-comments flag is copied from BatchSettings
		// only at that first creation.
		if (panel == null) {
			panel = new ImageExportOptions();
			panel.setBatchExportComments(BatchSettings.getInstance().isBatchExportComments());
		}
		return panel;
	}

	@Override
	protected String getTitleText() {
		return LabelBundle.PropertyStrings.getString("ExtractImagesBatch");
	}

}
