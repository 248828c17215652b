package com.solvalio.notes.controls;

import com.solvalio.pdf.ui.GroupedComboBox;

import java.awt.GraphicsEnvironment;

/**
 * A combo box of the font families installed on the system.
 */
public class FontFamilyBox extends GroupedComboBox {

	public FontFamilyBox() {
		for (String family : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()) {
			addItem(family);
		}
	}
}
