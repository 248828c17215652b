package com.solvalio.notes.tools;

import com.solvalio.notes.components.ToolPropertiesDialog;

import java.awt.Window;

/**
 * The default properties (border color, width and opacity) of the tool that adds an image to the
 * page content, kept under the "Image" defaults.
 */
public class ImageDefaultsDialog extends ToolPropertiesDialog {

	/**
	 * @param fill whether the fill color is offered too
	 * @param content true for the content tool
	 * @return 0 when the edited defaults were stored
	 */
	public int editImageDefaults(Window owner, String title, boolean fill, boolean content) {
		return showDialog(owner, title, "Image", fill); //$NON-NLS-1$
	}
}
