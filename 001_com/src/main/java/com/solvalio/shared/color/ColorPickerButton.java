package com.solvalio.shared.color;

import com.solvalio.notes.widgets.ColorChooser;

/**
 * The colour button of the colour conversion dialog.
 */
public class ColorPickerButton extends ColorChooser {

	public ColorPickerButton(boolean allowNone) {
		super(allowNone);
	}
}
