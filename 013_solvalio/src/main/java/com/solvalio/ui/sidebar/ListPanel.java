/*
 * Sidebar state for a list view: moves items by index and gives access to the list, the action
 * button and the popup.
 */
package com.solvalio.ui.sidebar;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPopupMenu;

public interface ListPanel extends SidebarState {

	void moveItem(int from, int to);

	JButton getActionButton();
	JPopupMenu getPopupMenu();

	JList getList();
}
