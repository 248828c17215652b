package com.solvalio.app.events;

import java.awt.Color;
import java.util.EventObject;

/**
 * Tells that a colour control changed its colour; it carries the control's action command.
 */
public class ColorChangeEvent extends EventObject {

	private final Color color;
	private final String actionCommand;

	public ColorChangeEvent(Object source, Color color, String actionCommand) {
		super(source);
		this.color = color;
		this.actionCommand = actionCommand;
	}

	public Color getColor() {
		return color;
	}

	public String getActionCommand() {
		return actionCommand;
	}
}
