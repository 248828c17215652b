/*
 * Shows an InitialViewDialog filled from an InitialViewSettings, covering page mode, page layout,
 * magnification and the page to open, and returns OK_RESULT or CANCEL_RESULT once the modal dialog
 * closes. collectOptions then reads the controls back into a new settings object. It relies on the
 * dialog that an earlier showDialog call created.
 */
package com.solvalio.pdfStudio.action.settings;

import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdfStudio.actions.InitialViewAction.InitialViewSettings;
import com.solvalio.pdfStudio.gui.PageNumbers;

import java.awt.Window;

import javax.swing.DefaultComboBoxModel;

public class PageNumberDialog {

	private InitialViewDialog dlg;
	/**
	 * Keeps its previous value, 0 on a new instance, if the dialog closes without either OK or
	 * Cancel being pressed.
	 */
	private int result;
	
	public int showDialog(Window parent, InitialViewSettings values, int numPages) {
		dlg = new InitialViewDialog();
		
		dlg.getViewSelector().getPageModeCombo().setModel(new DefaultComboBoxModel<String>(PageNumbers.pageModeItems()));
		dlg.getViewSelector().getPageLayoutCombo().setModel(new DefaultComboBoxModel<String>(PageNumbers.pageLayoutItems()));
		dlg.getViewSelector().getMagnificationCombo().setModel(new DefaultComboBoxModel<String>(PageNumbers.magnificationItems()));
		
		dlg.getViewSelector().getPageModeCombo().setSelectedItem(PageNumbers.toModeLabel(values.getPageMode()));
		dlg.getViewSelector().getPageLayoutCombo().setSelectedItem(PageNumbers.toLayoutLabel(values.getPageLayout()));
		dlg.getViewSelector().getMagnificationCombo().setSelectedItem(PageNumbers.toMagnificationLabel(values.getMagnification()));

		dlg.getViewSelector().getOpenPageField().setValue(values.getSelectedPage());
		// A page count below 1 leaves the hint blank. With 12 pages it shows the localized "of"
		// followed by " 12".
		dlg.getViewSelector().getHintLabel().setText(numPages < 1 ? "" : (Localizer.bundle.getString("of") + " " + numPages)); //$NON-NLS-1$ //$NON-NLS-2$
		
		dlg.getOkButton().addActionListener(evt -> confirm());

		dlg.getCancelButton().addActionListener(evt -> cancel());
		
		dlg.pack();

		dlg.setModal(true);
		dlg.setAlwaysOnTop(true);
		dlg.setLocationRelativeTo(parent);
		// Blocks here because the dialog is modal, so result is read after confirm or cancel has
		// run.
		dlg.setVisible(true);
		
		return result;		
	}
	
	private void cancel() {
		result = BaseDialog.CANCEL_RESULT;
		dlg.dispose();		
	}

	private void confirm() {
		result = BaseDialog.OK_RESULT;
		dlg.dispose();		
	}

	public InitialViewSettings collectOptions() {
		InitialViewSettings is = new InitialViewSettings();
		
		is.setMagnification(PageNumbers.fromMagnificationLabel(dlg.getViewSelector().getMagnificationCombo().getSelectedItem()));
		is.setPageLayout(PageNumbers.fromLayoutLabel(dlg.getViewSelector().getPageLayoutCombo().getSelectedItem()));
		is.setPageMode(PageNumbers.fromModeLabel(dlg.getViewSelector().getPageModeCombo().getSelectedItem()));
		// The page is parsed from the field's text rather than from the value set in showDialog.
		is.setSelectedPage(ColorUtil.toInt(dlg.getViewSelector().getOpenPageField().getText()));
		
		return is;
	}
}
