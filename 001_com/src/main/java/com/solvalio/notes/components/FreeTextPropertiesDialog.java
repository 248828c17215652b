package com.solvalio.notes.components;

import java.awt.Window;

/**
 * The default properties of the text box tool.
 */
public class FreeTextPropertiesDialog extends ToolPropertiesDialog {

	public int showDialog(Window owner, String title) {
		return showDialog(owner, title, "FreeText", true);
	}
}
