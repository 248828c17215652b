package com.solvalio.notes.tools;

import javax.swing.JComponent;

/**
 * Places a callout annotation's component on the page clicked.
 */
public class CalloutTool extends PlacementTool {

	public CalloutTool(JComponent component, boolean addToView) {
		super(component, addToView);
	}
}
