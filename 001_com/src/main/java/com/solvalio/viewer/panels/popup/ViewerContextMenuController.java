package com.solvalio.viewer.panels.popup;

import com.solvalio.swing.popup.menu.ContextMenuController;
import com.solvalio.viewer.toolbar.Viewer;

/**
 * The controller of the context menu a viewer's toolbar button opens.
 */
public class ViewerContextMenuController extends ContextMenuController {

	public ViewerContextMenuController(Viewer viewer) {
		super(viewer);
	}
}
