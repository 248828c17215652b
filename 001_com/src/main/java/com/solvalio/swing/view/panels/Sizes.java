package com.solvalio.swing.view.panels;

import java.awt.Dimension;

/**
 * Sizes shared by the dialogs' small controls.
 */
public class Sizes {

	/**
	 * The largest size of a small icon button, such as the previous and next arrows beside a list.
	 */
	public static final Dimension SMALL_BUTTON = new Dimension(32, 32);
}
