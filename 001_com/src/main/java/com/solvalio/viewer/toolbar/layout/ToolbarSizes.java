package com.solvalio.viewer.toolbar.layout;

import com.solvalio.pdf.gui.ToolbarButton;

import java.awt.Dimension;

/**
 * Sizes of the toolbar controls.
 */
public class ToolbarSizes {

	/** The size of a toolbar button. */
	public static final Dimension BUTTON_SIZE = ToolbarButton.SIZE;
}
