/*
 * Builds a modal, fixed-size dialog with a comment settings panel on the first row and an Apply
 * and Cancel pair on the second row. The dialog attaches no listeners itself. Callers use the lazy
 * getters, which create each component once and reuse it, to add behavior and to read the chosen
 * options.
 */
package com.solvalio.pdfStudio.gui;

import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JPanel;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdfStudio.util.LabelBundle;

import net.miginfocom.swing.MigLayout;

public class AnonymizeDialog extends BaseDialog {

	private CommentSettingsPanel optionsPanel;
	private JButton applyButton;
	private JButton cancelButton;

	public AnonymizeDialog(Window window) {
		super(window);
		
		JPanel panel = new JPanel(new MigLayout());
		
		panel.add(getOptionsPanel(), "wrap"); //$NON-NLS-1$
		// Split keeps Apply and Cancel in one right-aligned cell, and the shared size group gives
		// both buttons the same size.
		panel.add(getApplyButton(), "split, right, sg button"); //$NON-NLS-1$
		panel.add(getCancelButton(), "sg button"); //$NON-NLS-1$
		
		setContentPane(panel);
		
		setTitle(LabelBundle.lookup.getString("Anonymize"));
		setModal(true);
		setResizable(false);
	}
	
	public CommentSettingsPanel getOptionsPanel() {
		if(optionsPanel== null) {
			optionsPanel = new CommentSettingsPanel();
		}
		return optionsPanel;
	}

	public JButton getApplyButton() {
		if(applyButton == null) {
			applyButton = new JButton(LabelBundle.lookup.getString("Apply"));
		}
		return applyButton;
	}

	public JButton getCancelButton() {
		if(cancelButton == null) {
			cancelButton = new JButton(Localizer.AnnotationStrings.getString("Cancel")); //$NON-NLS-1$
		}
		return cancelButton;
	}
}
