package com.solvalio.viewer.sidebar.panels;

import com.solvalio.pdf.dialogs.CursorIcons;

import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * A panel with a title row of small buttons.
 */
public class TitledPanel extends JPanel {
	/**
	 * The largest size of a title-row button: a 24 pixel icon with its padding, at the current DPI.
	 */
	public static final Dimension BUTTON_MAX_SIZE = new Dimension(CursorIcons.scaleByDpi(32), CursorIcons.scaleByDpi(32));
}
