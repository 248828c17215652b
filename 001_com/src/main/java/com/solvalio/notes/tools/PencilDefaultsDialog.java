package com.solvalio.notes.tools;

import com.solvalio.notes.components.InkPropertiesDialog;

import java.awt.Window;

/**
 * The default properties of the tool that draws freehand on the page content. Content tools keep
 * their defaults with those of the annotation tool of the same kind.
 */
public class PencilDefaultsDialog extends InkPropertiesDialog {

	/**
	 * @param content true for the content tool; its defaults are the annotation tool's
	 * @return 0 when the edited defaults were stored
	 */
	public int editPencilDefaults(Window owner, String title, boolean content) {
		return showDialog(owner, title);
	}
}
