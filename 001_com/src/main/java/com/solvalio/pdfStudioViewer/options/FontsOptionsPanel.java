package com.solvalio.pdfStudioViewer.options;

import com.solvalio.pdfStudio.gui.conversion.FontSettingsPanel;
import com.solvalio.pdfStudio.gui.conversion.PreferencesPanelBase;
import com.solvalio.pdfStudio.prefs.FontReplacementSettings;
import com.solvalio.pdfStudioViewer.controller.PreferencesDialog2;
import com.solvalio.pdfStudioViewer.controller.ViewerController;

import java.awt.Window;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/**
 * The fonts page of the options: whether fonts a document names but does not hold are replaced by
 * the fonts of the replacement list.
 */
public class FontsOptionsPanel extends PreferencesPanelBase {

	/**
	 * The controls of the dialog's Fonts page
	 */
	protected final FontSettingsPanel fontSettingsPanel;

	/**
	 * The window the page's dialogs open over: the preferences dialog
	 */
	protected final Window parentWindow;

	/**
	 * Set when the replacement list or the enable box is changed after the page was loaded
	 */
	protected boolean dirty;

	public FontsOptionsPanel(PreferencesDialog2 dlg, ViewerController controller) {
		super(dlg, controller);
		fontSettingsPanel = (FontSettingsPanel) dlg.getFontsPanel();
		parentWindow = parentComponent;
	}

	protected Window getParentWindow() {
		return parentWindow;
	}

	@Override
	public void loadSettings() {
		FontReplacementSettings settings = getPreferences().getFontSettings();
		if (settings == null) {
			// a first start reads no settings file: the replacements it would have given
			settings = getPreferences().defaultFontSettings();
			getPreferences().setFontSettings(settings);
		}
		fontSettingsPanel.getEnableCheckBox().setSelected(settings.isEnabled());
	}

	@Override
	public void addListeners() {
		fontSettingsPanel.getSubstitutionTable().getModel().addTableModelListener(e -> dirty = true);
		// the model fires nothing when the Always box of a row is edited
		fontSettingsPanel.getSubstitutionTable().getDefaultEditor(Boolean.class).addCellEditorListener(new CellEditorListener() {
			@Override
			public void editingStopped(ChangeEvent e) {
				dirty = true;
			}

			@Override
			public void editingCanceled(ChangeEvent e) {
			}
		});
		fontSettingsPanel.getEnableCheckBox().addActionListener(e -> dirty = true);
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
		settings.setEnabled(fontSettingsPanel.getEnableCheckBox().isSelected());
	}
}
