package com.solvalio.pdfStudio.gui;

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
 * Modal dialog of the page extraction: the pages to extract, whether they are then deleted from
 * the document, and OK and Cancel, which the owner wires.
 */
public class ExtractPagesForm extends BaseDialog {

	private PageRangePanel pageRangePanel;
	private JCheckBox deleteOption;
	private JButton okButton;
	private JButton cancelButton;

	public ExtractPagesForm(Window owner) {
		super(owner);
		setModal(true);
		setTitle(LabelBundle.lookup.getString("ExtractPagesToPDF")); //$NON-NLS-1$
		JPanel content = new JPanel(new MigLayout("fill")); //$NON-NLS-1$
		content.add(getPageRangePanel(), "growx, wrap"); //$NON-NLS-1$
		content.add(getDeleteOption(), "wrap 10"); //$NON-NLS-1$
		ButtonBar bb = ButtonBar.create();
		bb.addButton(getOkButton(), "tag ok"); //$NON-NLS-1$
		bb.addButton(getCancelButton(), "tag cancel"); //$NON-NLS-1$
		content.add(bb, "growx"); //$NON-NLS-1$
		setContentPane(content);
		getRootPane().setDefaultButton(getOkButton());
	}

	public PageRangePanel getPageRangePanel() {
		if (pageRangePanel == null) {
			pageRangePanel = new PageRangePanel(LabelBundle.lookup.getString("Pages")); //$NON-NLS-1$
		}
		return pageRangePanel;
	}

	/**
	 * Whether the extracted pages are deleted from the document.
	 */
	public JCheckBox getDeleteOption() {
		if (deleteOption == null) {
			deleteOption = new JCheckBox(LabelBundle.lookup.getString("DeletePages")); //$NON-NLS-1$
		}
		return deleteOption;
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
