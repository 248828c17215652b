package com.solvalio.pdfStudio.gui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Binds a stamp's fill to its panel: the fill is the colour chosen while the fill is on, none
 * (null) while it is off.
 */
public class FillOptions {

	private final ColorOptionPanel panel;

	public FillOptions(ColorOptionPanel panel) {
		this.panel = panel;
		panel.getEnableCheck().addItemListener(e -> panel.getColorButton().setEnabled(panel.getEnableCheck().isSelected()));
	}

	/**
	 * Tells a listener, with a command, of every change of the fill.
	 */
	public void addListener(String command, ActionListener listener) {
		panel.getEnableCheck().setActionCommand(command);
		panel.getEnableCheck().addActionListener(listener);
		panel.getColorButton().addColorChangeListener(e -> listener.actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, command)));
	}

	public Color getFill() {
		return panel.getEnableCheck().isSelected() ? panel.getColorButton().getColor() : null;
	}

	public void setFill(Color fill) {
		panel.getEnableCheck().setSelected(fill != null);
		if (fill != null) {
			panel.getColorButton().setColor(fill);
		}
	}
}
