package com.solvalio.notes.components;

import java.awt.Window;

/**
 * The default properties of the insert text (caret) tool.
 */
public class CaretPropertiesDialog extends ToolPropertiesDialog {

	public int showDialog(Window owner, String title) {
		return showDialog(owner, title, "Caret", false);
	}
}
