package com.solvalio.pdfStudio.gui;

import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Dialog;

import javax.swing.JOptionPane;

/**
 * Asks how the page number is written in a header, footer or stamp text and gives the fields
 * for it: $page is the page number, $totalpages the number of pages.
 */
public class PageNumberDialog {
	private static final String[] FORMATS = { "$page", "$page/$totalpages", "$page - $totalpages", "- $page -" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private final Dialog owner;

	public PageNumberDialog(Dialog owner) {
		this.owner = owner;
	}

	/**
	 * The chosen format, or null when the dialog was closed.
	 */
	public String showDialog() {
		return (String) JOptionPane.showInputDialog(owner, LabelBundle.lookup.getString("PageNumber"), //$NON-NLS-1$
				LabelBundle.lookup.getString("PageNumber"), JOptionPane.QUESTION_MESSAGE, null, FORMATS, FORMATS[0]); //$NON-NLS-1$
	}
}
