package com.solvalio.notes.tools;

import com.solvalio.notes.components.LinePropertiesDialog;

import java.awt.Window;

/**
 * The default properties of the tools that add lines and arrows (intent LineArrow) to the page
 * content. Content tools keep their defaults with those of the annotation tool of the same kind.
 */
public class LineDefaultsDialog extends LinePropertiesDialog {

	/**
	 * @param content true for the content tool; its defaults are the annotation tool's
	 * @return 0 when the edited defaults were stored
	 */
	public int editLineDefaults(Window owner, String title, String intent, boolean content) {
		return showDialog(owner, title, intent);
	}
}
