package com.solvalio.notes.components;

import java.awt.Window;

/**
 * The default properties of the sticky note tool.
 */
public class NotePropertiesDialog extends ToolPropertiesDialog {

	public int showDialog(Window owner, String title) {
		return showDialog(owner, title, "Note", false);
	}
}
