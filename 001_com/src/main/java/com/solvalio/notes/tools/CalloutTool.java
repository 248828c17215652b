package com.solvalio.notes.tools;

import javax.swing.JComponent;

/**
 * Places a callout annotation's component on the page clicked and opens a field over it to type
 * its text in, as the typewriter does.
 */
public class CalloutTool extends TypewriterTool {

	public CalloutTool(JComponent component, boolean addToView) {
		super(component, addToView, false);
	}
}
