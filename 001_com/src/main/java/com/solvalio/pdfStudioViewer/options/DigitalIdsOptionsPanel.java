package com.solvalio.pdfStudioViewer.options;

import com.solvalio.pdfStudio.gui.conversion.DigitalIdPanel;
import com.solvalio.pdfStudio.gui.conversion.PreferencesPanelBase;
import com.solvalio.pdfStudioViewer.controller.PreferencesDialog2;
import com.solvalio.pdfStudioViewer.controller.ViewerController;

/**
 * The digital IDs page of the options: whether the operating system's personal certificates are
 * offered as digital IDs for signing. The dialog asks digitalIdsChanged after a save, so that open
 * documents are checked again.
 */
public class DigitalIdsOptionsPanel extends PreferencesPanelBase {

	private final DigitalIdPanel widgets;
	private boolean changed;

	public DigitalIdsOptionsPanel(PreferencesDialog2 dlg, ViewerController controller) {
		super(dlg, controller);
		widgets = (DigitalIdPanel) dlg.getDigitalIdsPanel();
	}

	@Override
	public void loadSettings() {
		widgets.getPersonalCertCheckBox().setSelected(getPreferences().isOsIdsEnabled());
	}

	@Override
	public void saveSettings() {
		changed = false;
		if (!loaded) {
			return;
		}
		if (getPreferences().isOsIdsEnabled() != widgets.getPersonalCertCheckBox().isSelected()) {
			getPreferences().setOsIdsEnabled(widgets.getPersonalCertCheckBox().isSelected());
			changed = true;
		}
	}

	/**
	 * Whether the last save changed which digital IDs are offered.
	 */
	public boolean digitalIdsChanged() {
		return changed;
	}
}
