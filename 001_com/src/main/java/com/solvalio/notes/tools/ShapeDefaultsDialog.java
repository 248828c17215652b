package com.solvalio.notes.tools;

import com.solvalio.notes.components.ShapePropertiesDialog;

import java.awt.Window;

/**
 * The default properties of the tools that add shapes (circle, square, polygon, cloud) to the page
 * content. Content tools keep their defaults with those of the annotation tool of the same kind.
 */
public class ShapeDefaultsDialog extends ShapePropertiesDialog {

	/**
	 * @param type the defaults type, such as "Circle"
	 * @param content true for the content tool; its defaults are the annotation tool's
	 * @return 0 when the edited defaults were stored
	 */
	public int editShapeDefaults(Window owner, String title, String type, boolean areaHighlight, String intent, boolean content) {
		return showDialog(owner, title, type, areaHighlight, intent);
	}
}
