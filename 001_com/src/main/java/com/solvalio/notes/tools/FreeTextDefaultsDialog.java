package com.solvalio.notes.tools;

import com.solvalio.notes.components.FreeTextPropertiesDialog;

import java.awt.Window;

/**
 * The default properties of the tool that adds text to the page content. Content tools keep
 * their defaults with those of the annotation tool of the same kind.
 */
public class FreeTextDefaultsDialog extends FreeTextPropertiesDialog {

	/**
	 * @param content true for the content tool; its defaults are the annotation tool's
	 * @return 0 when the edited defaults were stored
	 */
	public int editFreeTextDefaults(Window owner, String title, boolean content) {
		return showDialog(owner, title);
	}
}
