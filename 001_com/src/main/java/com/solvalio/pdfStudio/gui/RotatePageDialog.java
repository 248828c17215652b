/*
 * Builds a modal, fixed-size dialog that stacks rotation direction options, a page range panel and
 * an OK/Cancel bar. Nothing is wired to the buttons here. Callers reach the buttons and option
 * panels through the public getters, which create each component once and return the same instance
 * afterward. Listeners and reads therefore go to the components actually shown.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdfStudio.util.Messages;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdf.dialogs.Localizer;

import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class RotatePageDialog extends BaseDialog {
	private JPanel contentPanel = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	private DirectionPanel rotateOptions = null;
	private PageRangePanel pageSelector = null;
	
	
	public RotatePageDialog(Window owner) {
		super(owner);
		initLayout();
	}

	private void initLayout() {
		setModal(true);
		setResizable(false);
		setContentPane(buildContentPanel());
		setTitle(Messages.get("RotatePage")); //$NON-NLS-1$
		// Pressing Enter in the dialog triggers OK. pack runs last, so the size fits the finished
		// content.
		getRootPane().setDefaultButton(getOkButton());
		pack();
	}
	
	private JPanel buildContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel(new MigLayout());
			contentPanel.add(getRotateOptions(), "span, growx, wrap"); //$NON-NLS-1$
			contentPanel.add(getPageSelector(), "span, growx, wrap"); //$NON-NLS-1$
			contentPanel.add(buildButtonBar(), "span, growx"); //$NON-NLS-1$
		}
		return contentPanel;
	}
	
	public DirectionPanel getRotateOptions() {
		if (rotateOptions == null) {
			rotateOptions = new DirectionPanel();
		}
		return rotateOptions;
	}

	private ButtonBar buildButtonBar() {
		ButtonBar bb = ButtonBar.create();
		bb.add(getOkButton(),"tag ok"); //$NON-NLS-1$
		bb.add(getCancelButton(),"tag cancel"); //$NON-NLS-1$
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

	public PageRangePanel getPageSelector() {
		if (pageSelector == null) {
			pageSelector = new PageRangePanel(PageRangeEditor.RANGE_SUFFIX);
		}
		return pageSelector;
	}

}
