package com.solvalio.viewer.toolbar.nav;

import com.solvalio.pdf.ui.SidePanel;
import com.solvalio.viewer.toolbar.ToolbarToggle;
import com.solvalio.viewer.toolbar.Viewer;

/**
 * An item that shows one pane of the viewer's side panel, the pane named as the item: selecting it
 * shows the side panel with that pane, deselecting it hides the side panel.
 */
public class PaneItem extends ToolbarToggle {

	public PaneItem(Viewer viewer, String paneName) {
		super(viewer, paneName);
	}

	@Override
	protected void apply(boolean selected) {
		SidePanel side = viewer.getSidePanel();
		if (side == null) {
			return;
		}
		side.setPanelVisible(selected);
		if (selected) {
			side.selectPane(getText());
		}
	}
}
