package com.solvalio.notes.components;

import java.awt.Window;

/**
 * The default properties of the rubber stamp tool; with fill the stamp's fill color is edited too.
 */
public class StampPropertiesDialog extends ToolPropertiesDialog {

	public int showDialog(Window owner, String title, boolean fill) {
		return showDialog(owner, title, "Stamp", fill);
	}
}
