package com.solvalio.notes.tools;

import com.solvalio.notes.defaults.LineDefaults;

import javax.swing.JComponent;

/**
 * Places a line annotation's component on the page clicked.
 */
public class LineTool extends PlacementTool {

	public LineTool(JComponent component, boolean addToView, boolean setDefaultStyle) {
		super(component, addToView, setDefaultStyle);
	}

	/**
	 * Whether the tool stays active after placing one; kept with the LineDefaults.
	 */
	public static void setSticky(boolean sticky) {
		LineDefaults.setSticky(sticky);
	}
}
