/*
 * A fixed-size modal dialog that asks for the source of a document to append, using a file source
 * panel above an OK/Cancel button bar. The constructor builds the whole layout at once. The fields
 * and buttons are created lazily and exposed through public getters, and the dialog adds no
 * listeners of its own, so the caller must wire the buttons and read the chosen source.
 */
package com.solvalio.pdfStudio.gui;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdfStudio.util.LabelBundle;

public class AppendDocumentDialog extends BaseDialog {

	private JPanel contentPanel = null;
	private FileSourcePanel sourceField;
	private JButton okButton = null;
	private JButton cancelButton = null;

	public AppendDocumentDialog(JFrame parent) {
		super(parent);
		initDialog();
	}

	private void initDialog() {
		setModal(true);
		setResizable(false);

		setTitle(LabelBundle.lookup.getString("AppendDocument")); //$NON-NLS-1$
		setContentPane(getContentPanel());
		// Makes Enter press OK. This must run after the content pane exists, because getOkButton
		// returns the same instance that the button bar placed.
		getRootPane().setDefaultButton(getOkButton());
		pack();
	}

	private JPanel getContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel(new MigLayout("fill")); //$NON-NLS-1$
			// The "top" constraint keeps the label level with the first row of the source panel
			// even when that panel is taller than one line.
			contentPanel.add(new JLabel(LabelBundle.lookup.getString("Source") + ":"), "top, right, gapright 10"); //$NON-NLS-1$ //$NON-NLS-2$
			contentPanel.add(getSourceField(), "wrap 10"); //$NON-NLS-1$
			contentPanel.add(getButtonBar(), "span, growx"); //$NON-NLS-1$
		}

		return contentPanel;
	}

	public FileSourcePanel getSourceField() {
		if (sourceField == null) {
			sourceField = new FileSourcePanel(this);
		}

		return sourceField;
	}

	/**
	 * Builds a new bar on each call, unlike the cached getters. It is called only once, from
	 * getContentPanel, which is why the shared buttons end up in a single bar.
	 */
	private ButtonBar getButtonBar() {
		ButtonBar bb = ButtonBar.create();
		bb.addButton(getOkButton(), "tag ok"); //$NON-NLS-1$
		bb.addButton(getCancelButton(), "tag cancel"); //$NON-NLS-1$

		return bb;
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
}
