package com.solvalio.viewer.sidepanel.base;

import com.solvalio.viewer.sidepanel.PanelHeader;

/**
 * The header of a dockable pane whose buttons form a toolbar: the pane adds them to the button
 * panel, left of the close button.
 */
public class ToolbarHeader extends PanelHeader {

	public ToolbarHeader() {
		super();
	}
}
