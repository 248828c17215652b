package com.solvalio.swing.theme.sizes;

import com.solvalio.pdf.gui.ToolbarButton;

import java.awt.Dimension;

/**
 * The button sizes of the theme.
 */
public final class ButtonSizes {

	/** The size of a toolbar button, the same as ToolbarButton's. */
	public static final Dimension toolbarButtonSize = ToolbarButton.SIZE;

	private ButtonSizes() {
	}
}
