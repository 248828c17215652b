package com.solvalio.viewer.panels.side;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * The toolbar strip at the top of a side pane; the pane adds its buttons to the button panel.
 */
public class SidePanelToolbar extends JPanel {

	public static final Dimension BUTTON_SIZE = new Dimension(24, 24);

	private final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 2, 2));

	public SidePanelToolbar() {
		super(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		add(buttonPanel, BorderLayout.CENTER);
	}

	public JPanel getButtonPanel() {
		return buttonPanel;
	}
}
