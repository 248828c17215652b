package com.solvalio.ui.sidebar;

/**
 * Shared state of every sidebar view: toolbar, expansion, interactivity and mode.
 */
public interface SidebarState {

	/**
	 * setMode and getMode use these values: 0, 1 and 2.
	 */
	int MODE_FIRST = 0;
	int MODE_SECOND = 1;
	int MODE_THIRD = 2;

	/**
	 * Returns the toolbar holder associated with this view.
	 */
	ToolbarHolder getToolbar();

	void setToolbarVisible(boolean visible);

	boolean isExpanded();
	void setInteractive(boolean b);
	boolean isInteractive();

	/**
	 * Changes the state of this view
	 */
	void setMode(int state);

	/**
	 * Returns the current view state
	 * @return the current state
	 */
	int getMode();
	void setExpanded(boolean b);
}
