package com.solvalio.notes.tools;

import com.solvalio.notes.components.PolylinePropertiesDialog;

import java.awt.Window;

/**
 * The default properties of the tool that adds polylines to the page content. Content tools keep
 * their defaults with those of the annotation tool of the same kind.
 */
public class PolylineDefaultsDialog extends PolylinePropertiesDialog {

	/**
	 * @param content true for the content tool; its defaults are the annotation tool's
	 * @return 0 when the edited defaults were stored
	 */
	public int editPolylineDefaults(Window owner, String title, String intent, boolean content) {
		return showDialog(owner, title, intent);
	}
}
