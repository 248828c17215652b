/*
 * Supplies the title and options panel for the resize-pages dialog built by ExportDialog.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdfStudio.util.StudioMessages;

import javax.swing.JPanel;

public class ResizePagesOptions extends ExportDialog {
	private ResizePagesPanel optionsPanel;

	public ResizePagesOptions(StudioApp app, StudioMenuBar studioMenu) {
		super(app, studioMenu);
	}

	@Override
	protected String getTitleText() {
		return StudioMessages.INSTANCE.getString("ResizePages"); //$NON-NLS-1$
	}

	@Override
	protected JPanel createOptionsPanel() {
		// Built once and reused, so later calls return the same panel and its settings.
		if (optionsPanel == null) {
			optionsPanel = new ResizePagesPanel();
		}
		return optionsPanel;
	}
}
