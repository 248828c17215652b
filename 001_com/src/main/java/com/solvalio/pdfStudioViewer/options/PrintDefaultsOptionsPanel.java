/*
 * Four check boxes are placed on the dialog's print page, each bound to one print preference.
 * loadSettings copies the preferences into the boxes and saveSettings writes the boxes back, so
 * the print dialog starts from them.
 */
package com.solvalio.pdfStudioViewer.options;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdfStudio.gui.conversion.PreferencesPanelBase;
import com.solvalio.pdfStudioViewer.controller.PreferencesDialog2;
import com.solvalio.pdfStudioViewer.controller.ViewerController;

import javax.swing.JCheckBox;

/**
 * The print defaults page of the options: the page placement the print dialog starts with (auto
 * rotate, shrink or expand to the margins, center in the page).
 */
public class PrintDefaultsOptionsPanel extends PreferencesPanelBase {

	private final JCheckBox autoRotateBox = new JCheckBox(Localizer.bundle.getString("AutoRotate")); //$NON-NLS-1$
	private final JCheckBox shrinkBox = new JCheckBox(Localizer.bundle.getString("Shrink")); //$NON-NLS-1$
	private final JCheckBox expandBox = new JCheckBox(Localizer.bundle.getString("ExpandMargins")); //$NON-NLS-1$
	private final JCheckBox centerBox = new JCheckBox(Localizer.bundle.getString("CenterInPage")); //$NON-NLS-1$

	public PrintDefaultsOptionsPanel(PreferencesDialog2 dlg, ViewerController controller) {
		super(dlg, controller);
		// The boxes are appended to the print page in this order, which is their order in that
		// container.
		dlg.getPrintPanel().add(autoRotateBox);
		dlg.getPrintPanel().add(shrinkBox);
		dlg.getPrintPanel().add(expandBox);
		dlg.getPrintPanel().add(centerBox);
	}

	@Override
	public void loadSettings() {
		autoRotateBox.setSelected(getPreferences().isAutoRotate());
		shrinkBox.setSelected(getPreferences().isShrinkToMargins());
		expandBox.setSelected(getPreferences().isExpandToMargins());
		centerBox.setSelected(getPreferences().isCenterInPage());
	}

	@Override
	public void saveSettings() {
		// Until the page is loaded the boxes keep their initial unchecked state, so saving then
		// would set all four preferences to false; returning early leaves them as stored.
		if (!loaded) {
			return;
		}
		// Each box is written independently, so shrink and expand can both be saved as selected.
		getPreferences().setAutoRotate(autoRotateBox.isSelected());
		getPreferences().setShrinkToMargins(shrinkBox.isSelected());
		getPreferences().setExpandToMargins(expandBox.isSelected());
		getPreferences().setCenterInPage(centerBox.isSelected());
	}
}
