package com.solvalio.pdfStudioViewer.options;

import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdfStudio.gui.conversion.PreferencesPanelBase;
import com.solvalio.pdfStudioViewer.controller.PreferencesDialog2;
import com.solvalio.pdfStudioViewer.controller.ViewerController;

import javax.swing.JRadioButton;

/**
 * The email page of the options: the mail client documents are sent with (each choice is named
 * by its preference value: OSMail, PDFStudioMail, MacOutlook, CustomMail) and the commands of a
 * custom client, with and without an attachment.
 */
public class EmailOptionsPanel extends PreferencesPanelBase {

	private final com.solvalio.pdfStudio.gui.conversion.EmailOptionsPanel widgets;

	public EmailOptionsPanel(PreferencesDialog2 dlg, ViewerController controller) {
		super(dlg, controller);
		widgets = (com.solvalio.pdfStudio.gui.conversion.EmailOptionsPanel) dlg.getEmailPanel();
	}

	private JRadioButton[] getClientRadios() {
		return new JRadioButton[] { widgets.getOsMailRadio(), widgets.getPdfStudioMailRadio(), widgets.getMacOutlookRadio(), widgets.getCustomMailRadio() };
	}

	@Override
	public void loadSettings() {
		for (JRadioButton radio : getClientRadios()) {
			if (ColorUtil.isEqual(radio.getName(), getPreferences().getEmailPref())) {
				radio.setSelected(true);
			}
		}
		widgets.getAttachmentCommandField().setText(ColorUtil.nonNull(getPreferences().getEmailCommand()));
		widgets.getCommandLineField().setText(ColorUtil.nonNull(getPreferences().getEmailNoAttach()));
	}

	@Override
	public void saveSettings() {
		if (!loaded) {
			return;
		}
		for (JRadioButton radio : getClientRadios()) {
			if (radio.isSelected()) {
				getPreferences().setEmailPref(radio.getName());
			}
		}
		getPreferences().setEmailCommand(widgets.getAttachmentCommandField().getText());
		getPreferences().setEmailNoAttach(widgets.getCommandLineField().getText());
	}
}
