package com.solvalio.pdfStudioViewer.options;

import com.solvalio.pdfStudio.gui.conversion.DocumentColorsPanel;
import com.solvalio.pdfStudio.gui.conversion.PreferencesPanelBase;
import com.solvalio.pdfStudio.prefs.ColorPreferences;
import com.solvalio.pdfStudioViewer.controller.PreferencesDialog2;
import com.solvalio.pdfStudioViewer.controller.ViewerController;
import com.solvalio.settings.ActionSettings;

/**
 * The accessibility page of the options: whether pages are drawn in replacement colours instead
 * of their own (the colour mode of the colour preferences, 0 for the document's colours).
 */
public class AccessibilityOptionsPanel extends PreferencesPanelBase {

	private static final String COLOR_MODE = "ColorMode"; //$NON-NLS-1$

	private final DocumentColorsPanel widgets;

	public AccessibilityOptionsPanel(PreferencesDialog2 dlg, ViewerController controller) {
		super(dlg, controller);
		widgets = dlg.getAccessibilityPanel();
	}

	@Override
	public void loadSettings() {
		// The panel's replace-colours check box is the one getColorCombo builds.
		widgets.getColorCombo().setSelected(getPreferences().getColorPrefs().getColorMode() != 0);
	}

	@Override
	public void saveSettings() {
		if (!loaded) {
			return;
		}
		ColorPreferences prefs = getPreferences().getColorPrefs();
		boolean replace = widgets.getColorCombo().isSelected();
		if (replace == (prefs.getColorMode() != 0)) {
			return;
		}
		// The colour preferences are changed through their stored form: mode 1 replaces the
		// colours, 0 keeps the document's.
		ActionSettings node = prefs.toNode();
		node.putInt(COLOR_MODE, replace ? 1 : 0);
		prefs.load(node);
		getPreferences().applyColorPrefs();
	}
}
