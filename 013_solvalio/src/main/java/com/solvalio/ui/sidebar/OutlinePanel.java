/*
 * Sidebar state for an outline tree view: expands or collapses all nodes, toggles icons and
 * dragging, refreshes, and exposes its tree and buttons.
 */
package com.solvalio.ui.sidebar;

import javax.swing.JButton;
import javax.swing.JTree;

public interface OutlinePanel extends SidebarState {

	JTree getTree();
	void collapseAll();
	void expandAll();
	JButton getFirstButton();
	JButton getLastButton();
	void setShowIcons(boolean showIcons);
	JButton getCloseButton();
	void setDragEnabled(boolean dragEnabled);
	boolean isDragging();
	void refresh();
}
