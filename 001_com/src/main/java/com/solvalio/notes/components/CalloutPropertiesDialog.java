package com.solvalio.notes.components;

import java.awt.Window;

/**
 * The default properties of the callout tool.
 */
public class CalloutPropertiesDialog extends ToolPropertiesDialog {

	public int showDialog(Window owner, String title) {
		return showDialog(owner, title, "Callout", true);
	}
}
