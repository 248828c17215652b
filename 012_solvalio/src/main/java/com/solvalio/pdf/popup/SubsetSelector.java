package com.solvalio.pdf.popup;

import javax.swing.JComboBox;

/**
 * Picks which sides of the booklet's sheets are printed: both, the front sides only or the back
 * sides only (for printers that print one side at a time).
 */
public class SubsetSelector extends JComboBox<String> {

	public SubsetSelector() {
		addItem("Both Sides"); //$NON-NLS-1$
		addItem("Front Sides Only"); //$NON-NLS-1$
		addItem("Back Sides Only"); //$NON-NLS-1$
		setSelectedIndex(0);
	}
}
