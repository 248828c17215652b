package com.solvalio.pdfStudioViewer.options;

import com.solvalio.pdf.JavaScriptSettings;
import com.solvalio.pdf.dialogs.AlwaysOnJavaScriptEnabler;
import com.solvalio.pdfStudio.gui.conversion.PreferencesPanelBase;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.PreferencesDialog2;
import com.solvalio.pdfStudioViewer.controller.ViewerController;

import javax.swing.JCheckBox;

/**
 * The JavaScript page of the options: whether documents' scripts run, whether their errors are
 * shown, the warnings before a script submits a form or mails the document, and pop-up windows.
 * The settings keep these in JavaScriptSettings.
 */
public class JavaScriptOptionsPanel extends PreferencesPanelBase {

	private final JCheckBox enableBox = new JCheckBox(LabelBundle.lookup.getString("Enable") + " JavaScript"); //$NON-NLS-1$ //$NON-NLS-2$
	private final JCheckBox silenceErrorsBox = new JCheckBox("Do not show JavaScript errors"); //$NON-NLS-1$
	private final JCheckBox submitFormWarnBox = new JCheckBox("Warn before a script submits a form"); //$NON-NLS-1$
	private final JCheckBox mailDocWarnBox = new JCheckBox("Warn before a script mails the document"); //$NON-NLS-1$
	private final JCheckBox allowPopupsBox = new JCheckBox("Allow scripts to open pop-up windows"); //$NON-NLS-1$

	public JavaScriptOptionsPanel(PreferencesDialog2 dlg, ViewerController controller) {
		super(dlg, controller);
		dlg.getJavaScriptPanel().add(enableBox);
		dlg.getJavaScriptPanel().add(silenceErrorsBox);
		dlg.getJavaScriptPanel().add(submitFormWarnBox);
		dlg.getJavaScriptPanel().add(mailDocWarnBox);
		dlg.getJavaScriptPanel().add(allowPopupsBox);
	}

	@Override
	public void loadSettings() {
		enableBox.setSelected(JavaScriptSettings.getJSEnabler() != null);
		silenceErrorsBox.setSelected(JavaScriptSettings.isSilenceErrors());
		submitFormWarnBox.setSelected(JavaScriptSettings.isSubmitFormWarn());
		mailDocWarnBox.setSelected(JavaScriptSettings.isMailDocWarn());
		allowPopupsBox.setSelected(JavaScriptSettings.isAllowPopups());
	}

	@Override
	public void saveSettings() {
		if (!loaded) {
			return;
		}
		// Turning scripts on keeps an enabler already set; a new one is the "on" mode.
		if (!enableBox.isSelected()) {
			JavaScriptSettings.setJSEnabler(null);
		} else if (JavaScriptSettings.getJSEnabler() == null) {
			JavaScriptSettings.setJSEnabler(new AlwaysOnJavaScriptEnabler());
		}
		JavaScriptSettings.setSilenceErrors(silenceErrorsBox.isSelected());
		JavaScriptSettings.setSubmitFormWarn(submitFormWarnBox.isSelected());
		JavaScriptSettings.setMailDocWarn(mailDocWarnBox.isSelected());
		JavaScriptSettings.setAllowPopups(allowPopupsBox.isSelected());
	}
}
