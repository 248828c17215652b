/*
 * Builds the Document Recovery form: a wrapped warning text, a scrollable CheckBoxList of files
 * with Check All and Uncheck All below it, and an OK and Cancel pair at the bottom right. Each
 * component is created lazily by its getter. The constructor's one getContentPanel call therefore
 * assembles the whole form, and callers get the same instances to fill and wire.
 */
package com.solvalio.pdfStudio.gui;

import com.jidesoft.swing.CheckBoxList;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.ui2.WrappedLabel;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ThemeSettings;

/**
 * The Document Recovery form: the auto-saved files to recover, each with a check box. Only builds
 * the layout; DocumentRecoveryHelper fills the list, wires the buttons and shows it.
 */
public class RecoveryDialog extends BaseDialog {

	private JPanel contentPanel;
	private CheckBoxList fileList;
	private JButton selectAllButton;
	private JButton selectNoneButton;
	private JButton recoverButton;
	private JButton cancelButton;

	public RecoveryDialog(Frame parent) {
		super(parent);

		setContentPane(getContentPanel());
	}

	private JPanel getContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel(new MigLayout("fill"));
			// The gap under the warning is 10 scaled by the theme, so it grows with the display
			// scale.
			contentPanel.add(new WrappedLabel(LabelBundle.lookup.getString("AutoSaveRecoverWarning")), "grow, wrap " + ThemeSettings.scale(10)); //$NON-NLS-1$

			JPanel scrollPanel = new JPanel(new MigLayout("insets 0, fill, flowy"));
			// The list is sized 300 by 200 times the platform scale factor, e.g. 450.0 by 300.0 at
			// a factor of 1.5; the doubles go into the constraint string as they are.
			scrollPanel.add(new JScrollPane(getFileList()), "grow, w " + 300.0 * Platform.getScaleFactor() + ", h " + 200.0 * Platform.getScaleFactor() + ", wrap");

			// split 2 keeps both selection buttons in one cell, and sg button gives them one
			// common size.
			scrollPanel.add(getSelectAllButton(), "aligny top, split 2, sg button");
			scrollPanel.add(getSelectNoneButton(), "sg button");

			contentPanel.add(scrollPanel, "grow, wrap");

			// align right pushes the OK and Cancel pair to the right edge of the form.
			contentPanel.add(getRecoverButton(), "split 2, sg button, align right");
			contentPanel.add(getCancelButton(), "sg button");
		}
		return contentPanel;
	}

	public JButton getRecoverButton() {
		if (recoverButton == null) {
			// The recover action uses the shared OK string as its label.
			recoverButton = new JButton(Localizer.AnnotationStrings.getString("OK")); //$NON-NLS-1$
		}
		return recoverButton;
	}

	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Localizer.AnnotationStrings.getString("Cancel")); //$NON-NLS-1$
		}
		return cancelButton;
	}

	public CheckBoxList getFileList() {
		if (fileList == null) {
			fileList = new CheckBoxList();
		}
		return fileList;
	}

	public JButton getSelectAllButton() {
		if (selectAllButton == null) {
			selectAllButton = new JButton(LabelBundle.PropertyStrings.getString("CheckAll")); //$NON-NLS-1$
		}
		return selectAllButton;
	}

	public JButton getSelectNoneButton() {
		if (selectNoneButton == null) {
			selectNoneButton = new JButton(LabelBundle.PropertyStrings.getString("UncheckAll")); //$NON-NLS-1$
		}
		return selectNoneButton;
	}
}
