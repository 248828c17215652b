package com.solvalio.pdfStudio.gui.conversion;

import com.solvalio.pdfStudioViewer.controller.PreferencesDialog2;
import com.solvalio.pdfStudioViewer.controller.ViewerController;

/**
 * The Fonts page of the editor's preferences: the font replacement page, with the substitution
 * rules shown on the dialog's Fonts page, which the viewer's dialog builds without them.
 */
public class FontsPanel extends FontReplacementPanel {

	public FontsPanel(PreferencesDialog2 dialog, ViewerController controller) {
		super(dialog, controller);
		fontSettingsPanel.showFontMapper();
	}
}
