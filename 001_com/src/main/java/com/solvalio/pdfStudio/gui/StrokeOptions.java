package com.solvalio.pdfStudio.gui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Binds a stamp's border to its panel: the border is the colour chosen while it is on and shows,
 * none (null) otherwise.
 */
public class StrokeOptions {

	private final ColorOptionPanel panel;

	public StrokeOptions(ColorOptionPanel panel) {
		this.panel = panel;
		panel.getEnableCheck().addItemListener(e -> panel.getColorButton().setEnabled(panel.getEnableCheck().isSelected()));
	}

	/**
	 * Tells a listener, with a command, of every change of the border.
	 */
	public void bindActions(String command, ActionListener listener) {
		panel.getEnableCheck().setActionCommand(command);
		panel.getEnableCheck().addActionListener(listener);
		panel.getVisibleCheck().setActionCommand(command);
		panel.getVisibleCheck().addActionListener(listener);
		panel.getColorButton().addColorChangeListener(e -> listener.actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, command)));
	}

	public Color getStroke() {
		return panel.getEnableCheck().isSelected() && panel.getVisibleCheck().isSelected() ? panel.getColorButton().getColor() : null;
	}

	public void setStroke(Color stroke) {
		panel.getEnableCheck().setSelected(stroke != null);
		panel.getVisibleCheck().setSelected(stroke != null);
		if (stroke != null) {
			panel.getColorButton().setColor(stroke);
		}
	}
}
