/*
 * Builds a modal, fixed-size dialog that holds one PageRangePanel above an OK/Cancel button bar,
 * titled from the label bundle. Each control is created on its first getter call and cached in its
 * field, so every later call returns the same instance. initDialog relies on that when it makes
 * the bar's OK button the default button. No listeners are attached here, so callers reach the
 * buttons and the field through the public getters.
 */
package com.solvalio.pdfStudio.gui;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdfStudio.util.LabelBundle;

public class AutoBookmarkDialog extends BaseDialog {
	private JButton okButton = null;
	private JButton cancelButton = null;
	private JPanel contentPanel = null;
	private PageRangePanel levelField = null;

	public AutoBookmarkDialog(Frame frame) {
		super(frame);
		initDialog();
	}

	private void initDialog(){
		setModal(true);
		setResizable(false);

		setContentPane(getContentPanel());

		setTitle(LabelBundle.PropertyStrings.getString("AutoCreateBookmark")); //$NON-NLS-1$

		// Enter in the dialog fires the OK button because getOkButton hands back the same cached
		// instance that createButtonBar put in the bar.
		getRootPane().setDefaultButton(getOkButton());

		// pack runs after the content and title are in place, so the size fits the finished panel,
		// and setResizable(false) stops the user from changing it.
		pack();
	}

	private JPanel getContentPanel(){
		if (contentPanel == null){
			contentPanel = new JPanel(new MigLayout("fill")); //$NON-NLS-1$

			contentPanel.add(getLevelField(), "growx, wrap"); //$NON-NLS-1$

			contentPanel.add(createButtonBar(), "growx"); //$NON-NLS-1$
		}

		return contentPanel;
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

	private ButtonBar createButtonBar() {
		ButtonBar buttonBar = ButtonBar.create();
		buttonBar.addButton(getOkButton(), "tag ok"); //$NON-NLS-1$
		buttonBar.addButton(getCancelButton(), "tag cancel"); //$NON-NLS-1$

		return buttonBar;
	}

	public PageRangePanel getLevelField() {
		if (levelField == null) {
			levelField = new PageRangePanel(PageRangeEditor.RANGE_SUFFIX);
		}

		return levelField;
	}
}
