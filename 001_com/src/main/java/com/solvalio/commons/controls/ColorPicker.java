package com.solvalio.commons.controls;

import com.solvalio.notes.widgets.ColorChooser;

/**
 * The colour button of the option pages.
 */
public class ColorPicker extends ColorChooser {

	public ColorPicker(boolean allowNone) {
		super(allowNone);
	}
}
