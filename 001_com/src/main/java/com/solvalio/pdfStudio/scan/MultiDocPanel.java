package com.solvalio.pdfStudio.scan;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.JTextField;

/**
 * The "Multiple Documents" choices of the scan options: the pages of each file, the file name
 * prefix and the folder, in the multiple documents dialog, under the names the scan options use.
 */
public class MultiDocPanel extends MultiDocumentOptionsDialog {

	private static final long serialVersionUID = 1L;

	public MultiDocPanel(JDialog owner) {
		super(owner);
	}

	public JTextField getFolderField() {
		return getDestinationField();
	}

	public JSpinner getPagesPerFileField() {
		return getPagesSpinner();
	}

	public JTextField getFilePrefixField() {
		return getFileNamePatternField();
	}

	public JCheckBox getRememberFolderCheckBox() {
		return getSaveAsDefaultBox();
	}

	public int showMultiDocDialog() {
		return showDialog();
	}
}
