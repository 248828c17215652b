/*
 * Binds one check box on the options dialog's spell check page to the enable-spell-check
 * preference: the constructor places it, loadSettings copies the preference into it and
 * saveSettings writes its state back.
 */
package com.solvalio.pdfStudioViewer.options;

import com.solvalio.pdfStudio.gui.conversion.PreferencesPanelBase;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.PreferencesDialog2;
import com.solvalio.pdfStudioViewer.controller.ViewerController;

import javax.swing.JCheckBox;

/**
 * The spell check page of the options: whether text typed in comments and fields is checked.
 */
public class SpellCheckOptionsPanel extends PreferencesPanelBase {

	private final JCheckBox enableBox = new JCheckBox(LabelBundle.lookup.getString("EnableSpellCheck")); //$NON-NLS-1$

	public SpellCheckOptionsPanel(PreferencesDialog2 dlg, ViewerController controller) {
		super(dlg, controller);
		dlg.getSpellCheckPanel().add(enableBox);
	}

	@Override
	public void loadSettings() {
		enableBox.setSelected(getPreferences().isEnableSpellCheck());
	}

	@Override
	public void saveSettings() {
		// While the inherited loaded flag is false, the box still holds its initial unchecked
		// state, so nothing is written over the stored preference.
		if (!loaded) {
			return;
		}
		getPreferences().setEnableSpellCheck(enableBox.isSelected());
	}
}
