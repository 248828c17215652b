package com.solvalio.notes.components;

import java.awt.Window;

/**
 * The default properties of the typewriter tool.
 */
public class TypewriterPropertiesDialog extends ToolPropertiesDialog {

	public int showDialog(Window owner, String title) {
		return showDialog(owner, title, "Typewriter", false);
	}
}
