/*
 * Modal dialog that asks for a page range and whether copies keep their replies, with OK and
 * Cancel buttons. Each constructor runs initialize, which builds the content through the lazy
 * getters, makes OK the default button and packs the window.
 */
package com.solvalio.pdfStudio.gui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdfStudio.util.LabelBundle;

/**
 * Modal dialog for the pages objects are duplicated onto and whether the copies keep the
 * originals' replies. Callers read the values through the getters and attach button handling
 * themselves.
 */
public class DuplicateOptionsDialog extends BaseDialog {
	/**
	 * Each of these stays null until its getter first builds it, so always reach them through the
	 * getters.
	 */
	private JPanel contentPanel = null;
	private PageRangePanel rangePanel = null;
	private JCheckBox linkRepliesCheckBox = null;
	private JButton okButton = null;
	private JButton cancelButton = null;

	public DuplicateOptionsDialog(Frame p) {
		super(p);

		initialize();
	}

	private DuplicateOptionsDialog(Dialog p) {
		super(p);

		initialize();
	}

	/**
	 * Passes a Frame or Dialog owner to the matching constructor. Any other window, or null, gives
	 * a dialog with no owner frame.
	 */
	public static DuplicateOptionsDialog create(Window w) {
		if (w instanceof Frame) {
			return new DuplicateOptionsDialog((Frame) w);
		} else if (w instanceof Dialog) {
			return new DuplicateOptionsDialog((Dialog) w);
		}
		return new DuplicateOptionsDialog((Frame) null);
	}

	private void initialize() {
		setModal(true);
		setResizable(false);
		setContentPane(getContentPanel());
		// Enter presses OK. pack runs last so the window sizes itself to the finished content.
		getRootPane().setDefaultButton(getOkButton());
		pack();
	}

	private JPanel getContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel(new MigLayout());
			contentPanel.add(getRangePanel(), "growx, wrap"); //$NON-NLS-1$
			contentPanel.add(getLinkRepliesCheckBox(), "wrap"); //$NON-NLS-1$
			// The button bar spans the whole row and stretches to the dialog's width.
			contentPanel.add(getButtonPanel(), "span, growx"); //$NON-NLS-1$
		}
		return contentPanel;
	}

	public PageRangePanel getRangePanel() {
		if (rangePanel == null) {
			rangePanel = new PageRangePanel(Localizer.bundle.getString("PageRange")); //$NON-NLS-1$
		}
		return rangePanel;
	}

	/**
	 * Whether each copy takes over the replies of its original.
	 */
	public JCheckBox getLinkRepliesCheckBox() {
		if (linkRepliesCheckBox == null) {
			linkRepliesCheckBox = new JCheckBox(LabelBundle.lookup.getString("LinkToReplies")); //$NON-NLS-1$
		}
		return linkRepliesCheckBox;
	}

	/**
	 * Builds a new bar on each call but reuses the same OK and Cancel buttons. Only the lazy
	 * getContentPanel calls it, so it runs once.
	 */
	private ButtonBar getButtonPanel() {
		ButtonBar buttonBar = ButtonBar.create();
		buttonBar.addButton(getOkButton(), "tag ok"); //$NON-NLS-1$
		buttonBar.addButton(getCancelButton(), "tag cancel"); //$NON-NLS-1$
		return buttonBar;
	}

	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(Localizer.bundle.getString("OK")); //$NON-NLS-1$
		}
		return okButton;
	}

	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Localizer.bundle.getString("Cancel")); //$NON-NLS-1$
		}
		return cancelButton;
	}
}
