package com.solvalio.pdfStudio.gui;

import java.awt.Dialog;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdfStudio.util.LabelBundle;

/**
 * Modal dialog of the image placement: a content panel the placement controls go in, a check to
 * keep the placement as the default, and OK and Cancel, which close it.
 */
public class PlacementDialog extends BaseDialog {

	private final JPanel contentPanel = new JPanel(new MigLayout("fillx")); //$NON-NLS-1$
	private final JCheckBox makeDefaultCheck = new JCheckBox(LabelBundle.lookup.getString("Default")); //$NON-NLS-1$
	private final JButton okButton = new JButton(Localizer.AnnotationStrings.getString("OK")); //$NON-NLS-1$
	private final JButton cancelButton = new JButton(Localizer.AnnotationStrings.getString("Cancel")); //$NON-NLS-1$

	public PlacementDialog(Dialog owner) {
		super(owner);
		setModal(true);
		setTitle(LabelBundle.lookup.getString("ImagePlacement")); //$NON-NLS-1$
		JPanel root = new JPanel(new MigLayout("fill")); //$NON-NLS-1$
		root.add(contentPanel, "grow, wrap"); //$NON-NLS-1$
		root.add(makeDefaultCheck, "wrap"); //$NON-NLS-1$
		ButtonBar bb = ButtonBar.create();
		bb.addButton(okButton, "tag ok"); //$NON-NLS-1$
		bb.addButton(cancelButton, "tag cancel"); //$NON-NLS-1$
		root.add(bb, "growx"); //$NON-NLS-1$
		setContentPane(root);
		getRootPane().setDefaultButton(okButton);
		okButton.addActionListener(e -> dispose());
		cancelButton.addActionListener(e -> dispose());
	}

	public JPanel getContentPanel() {
		return contentPanel;
	}

	public JCheckBox getMakeDefaultCheck() {
		return makeDefaultCheck;
	}

	public JButton getOkButton() {
		return okButton;
	}

	public JButton getCancelButton() {
		return cancelButton;
	}

	public void showDialog() {
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}
}
