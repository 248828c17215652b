package com.solvalio.notes.tools;

import javax.swing.JComponent;

/**
 * Places a link annotation's component on the page clicked.
 */
public class LinkTool extends PlacementTool {

	public LinkTool(JComponent component, boolean addToView) {
		super(component, addToView);
	}
}
