package com.solvalio.mb.gui.toolbar;

import com.solvalio.swing.controls.buttons.ButtonStyles;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * A toolbar row: components are added left to right to {@link #getPanel()}; the trailing component
 * takes the space left over on the right.
 */
public class ToolBar extends JPanel {

	/**
	 * The style of the buttons placed on a toolbar.
	 */
	public static final ButtonStyles BUTTON_STYLE = ButtonStyles.TOOLBAR;

	private JPanel panel = null;

	public ToolBar() {
		super(new BorderLayout());
		add(getPanel(), BorderLayout.CENTER);
	}

	public JPanel getPanel() {
		if (panel == null) {
			panel = new JPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		}
		return panel;
	}

	public Component getTrailingComponent() {
		return Box.createHorizontalGlue();
	}
}
