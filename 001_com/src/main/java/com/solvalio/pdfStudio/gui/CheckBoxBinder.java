package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.dialogs.FontStyle;

import java.awt.event.ActionListener;

/**
 * Binds the two check boxes of a panel to a flags value.
 */
public class CheckBoxBinder {
	
	// The panel holding the check boxes
	private FontSamplePanel checkBoxes;

	public CheckBoxBinder(FontSamplePanel checkBoxes) {
		this.checkBoxes = checkBoxes;
	}

	/**
	 * Load the check boxes from a specified state
	 * 
	 * @param state	The source the check boxes are loaded from
	 */
	public void loadState (FontStyle state) {
		checkBoxes.getBoldLabel().setSelected(state.isBold());
		checkBoxes.getItalicLabel().setSelected(state.isItalic());
	}
	
	/**
	 * Set the flags
	 * 
	 * @param flags
	 */
	public void setFlags(int flags) {
		// Bit 1 is bold and bit 2 is italic, and other bits are ignored. For example, flags 3
		// selects both, and flags 6 selects only italic.
		checkBoxes.getBoldLabel().setSelected ((flags & 1) == 1);
		checkBoxes.getItalicLabel().setSelected ((flags & 2) == 2);
	}
	
	/** 
	 * Get the flags from the checkboxes
	 * 
	 * @return
	 */
	public int getFlags() {
		// Only bits 1 and 2 are rebuilt, so any other bits passed to setFlags are lost.
		int flags = 0;
		if (checkBoxes.getBoldLabel().isSelected()) {
			flags |= 1;
		}
		
		if (checkBoxes.getItalicLabel().isSelected()) {
			flags |= 2;
		}
		
		return flags;
	}

	/**
	 * Both boxes get the same command, so the listener cannot tell which box changed.
	 */
	public void bindActions (String an, ActionListener allactions) {
		checkBoxes.getBoldLabel().setActionCommand(an);
		checkBoxes.getBoldLabel().addActionListener(allactions);

		checkBoxes.getItalicLabel().setActionCommand(an);
		checkBoxes.getItalicLabel().addActionListener(allactions);

	}
}
