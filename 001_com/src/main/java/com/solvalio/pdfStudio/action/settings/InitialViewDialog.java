/*
 * Dialog that puts a ViewSettingsPanel above an OK/Cancel button bar. Each component is created
 * lazily by its getter, so callers get the same instances that sit in the layout. No listeners are
 * attached here, so the caller must handle both buttons and read the selector.
 */
package com.solvalio.pdfStudio.action.settings;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdfStudio.gui.ViewSettingsPanel;
import com.solvalio.pdfStudio.util.LabelBundle;

import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public class InitialViewDialog extends BaseDialog {
	
	private JPanel contentPanel;
	private ViewSettingsPanel viewSelector;
	private JButton okButton;
	private JButton cancelButton;

	public InitialViewDialog() {
		setContentPane(getContentPanel());
		setTitle(LabelBundle.PropertyStrings.getString("InitialView"));
		// OK is the root pane's default button, so pressing Enter triggers it.
		getRootPane().setDefaultButton(getOkButton());
	}

	private JPanel getContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel(new MigLayout());
			// wrap ends the MigLayout row, which puts the button bar on its own row below the
			// selector.
			contentPanel.add(getViewSelector(), "wrap");
			contentPanel.add(createButtonPanel());
		}
		return contentPanel;
	}

	public ViewSettingsPanel getViewSelector() {
		if (viewSelector == null) {
			viewSelector = new ViewSettingsPanel(0);
		}
		return viewSelector;
	}

	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(Localizer.AnnotationStrings.getString("OK")); //$NON-NLS-1$
		}
		return okButton;
	}

	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Localizer.AnnotationStrings.getString("Cancel")); //$NON-NLS-1$
		}
		return cancelButton;
	}

	protected ButtonBar createButtonPanel() {
		ButtonBar butBar = ButtonBar.create();

		// The tags give each button its ok or cancel role in the bar.
		butBar.addButton(getOkButton(), "tag ok"); //$NON-NLS-1$
		butBar.addButton(getCancelButton(), "tag cancel");  //$NON-NLS-1$

		return butBar;
	}
}
