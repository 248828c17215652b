package com.solvalio.notes.components;

import com.solvalio.notes.resources.Messages;

import java.awt.Window;

/**
 * The default properties of the pencil tool, or of the marker tool when the title names the
 * marker (the viewer titles the dialog with the tool's name).
 */
public class InkPropertiesDialog extends ToolPropertiesDialog {

	public int showDialog(Window owner, String title) {
		boolean marker = title != null && title.startsWith(Messages.bundle.getString("Marker"));
		return showDialog(owner, title, marker ? "Marker" : "Pencil", false);
	}
}
