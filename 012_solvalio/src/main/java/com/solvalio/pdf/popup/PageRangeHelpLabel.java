package com.solvalio.pdf.popup;

import java.awt.Font;

import javax.swing.JLabel;

/**
 * A small hint under a page range field: the help text, wrapped to the width it is given.
 */
public class PageRangeHelpLabel extends JLabel {
	public PageRangeHelpLabel(String help) {
		super("<html>" + help + "</html>"); //$NON-NLS-1$ //$NON-NLS-2$
		setFont(getFont().deriveFont(Font.PLAIN, getFont().getSize2D() - 1));
		setToolTipText(help);
	}
}
