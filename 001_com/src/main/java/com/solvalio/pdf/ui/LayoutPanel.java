package com.solvalio.pdf.ui;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * A panel that can be assigned a layout manager on creation
 *
 */
public class LayoutPanel extends JPanel {
	/**
	 * Passes the layout to JPanel; null gives absolute positioning.
	 */
	public LayoutPanel(LayoutManager layout) {
		super(layout);
	}
}
