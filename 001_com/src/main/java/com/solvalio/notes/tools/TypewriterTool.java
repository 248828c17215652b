package com.solvalio.notes.tools;

import javax.swing.JComponent;

/**
 * Places a typewriter text annotation's component on the page clicked.
 */
public class TypewriterTool extends PlacementTool {

	public TypewriterTool(JComponent component, boolean addToView, boolean setDefaultStyle) {
		super(component, addToView, setDefaultStyle);
	}
}
