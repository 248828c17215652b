package com.solvalio.pdfStudioViewer.options;

import com.solvalio.pdfStudio.gui.conversion.FontSettingsPanel;
import com.solvalio.pdfStudio.gui.conversion.PreferencesPanelBase;
import com.solvalio.pdfStudio.prefs.FontReplacementSettings;
import com.solvalio.pdfStudioViewer.controller.PreferencesDialog2;
import com.solvalio.pdfStudioViewer.controller.ViewerController;

/**
 * The fonts page of the options: whether fonts a document names but does not hold are replaced by
 * the fonts of the replacement list.
 */
public class FontsOptionsPanel extends PreferencesPanelBase {

	protected final FontSettingsPanel widgets;

	public FontsOptionsPanel(PreferencesDialog2 dlg, ViewerController controller) {
		super(dlg, controller);
		widgets = (FontSettingsPanel) dlg.getFontsPanel();
	}

	@Override
	public void loadSettings() {
		FontReplacementSettings settings = getPreferences().getFontSettings();
		widgets.getEnableCheckBox().setSelected(settings == null || settings.isEnabled());
	}

	@Override
	public void saveSettings() {
		if (!loaded) {
			return;
		}
		FontReplacementSettings settings = getPreferences().getFontSettings();
		if (settings == null) {
			settings = new FontReplacementSettings();
			getPreferences().setFontSettings(settings);
		}
		settings.setEnabled(widgets.getEnableCheckBox().isSelected());
	}
}
