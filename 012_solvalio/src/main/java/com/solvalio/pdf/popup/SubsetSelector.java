package com.solvalio.pdf.popup;

import com.solvalio.pdf.dialogs.Localizer;

import javax.swing.JComboBox;

/**
 * Picks which sides of the booklet's sheets are printed: both, the front sides only or the back
 * sides only (for printers that print one side at a time).
 */
public class SubsetSelector extends JComboBox<String> {
	public static final int BOTH_SIDES = 0;
	public static final int FRONT_SIDES = 1;
	public static final int BACK_SIDES = 2;

	public SubsetSelector() {
		addItem(Localizer.bundle.getString("BookletBothSides")); //$NON-NLS-1$
		addItem(Localizer.bundle.getString("BookletFrontSidesOnly")); //$NON-NLS-1$
		addItem(Localizer.bundle.getString("BookletBackSidesOnly")); //$NON-NLS-1$
		setSelectedIndex(BOTH_SIDES);
	}
}
