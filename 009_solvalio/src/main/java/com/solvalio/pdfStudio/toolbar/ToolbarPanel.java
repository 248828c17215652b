package com.solvalio.pdfStudio.toolbar;

import java.awt.FlowLayout;

import javax.swing.JPanel;

/**
 * One group of toolbar buttons. Its index is its place in the default order; its position is where
 * the layout in use puts it.
 */
public class ToolbarPanel extends JPanel {
	private final int index;
	private ToolbarPosition position;

	public ToolbarPanel(int index) {
		super(new FlowLayout(FlowLayout.LEADING, 0, 0));
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public ToolbarPosition getPosition() {
		return position;
	}

	public void setPosition(ToolbarPosition position) {
		this.position = position;
	}
}
