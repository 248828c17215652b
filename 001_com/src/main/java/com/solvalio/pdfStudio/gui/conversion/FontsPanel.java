package com.solvalio.pdfStudio.gui.conversion;

import com.solvalio.pdfStudioViewer.controller.PreferencesDialog2;
import com.solvalio.pdfStudioViewer.controller.ViewerController;
import com.solvalio.pdfStudioViewer.options.FontsOptionsPanel;

/**
 * The Fonts page of the editor's preferences: the viewer's fonts page over the editor's settings.
 */
public class FontsPanel extends FontsOptionsPanel {

	public FontsPanel(PreferencesDialog2 dialog, ViewerController controller) {
		super(dialog, controller);
	}
}
