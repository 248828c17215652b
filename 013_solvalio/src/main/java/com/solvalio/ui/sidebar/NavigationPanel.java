/*
 * Sidebar state for a tree-based navigation view. It can refresh the view, clear the selection and
 * rebuild the tree. Its accessors expose the tree, the search field, the context menu, and the
 * buttons and menu items, so other code can wire or adjust them.
 */
package com.solvalio.ui.sidebar;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTree;

public interface NavigationPanel extends SidebarState {

	/**
	 * Returns the toolbar holder associated with this view.
	 */
	@Override
	ToolbarHolder getToolbar();

	void refreshView();

	void clearSelection();

	void rebuildTree();

	JTree getTree();
	JButton getPrimaryButton();
	JButton getSecondaryButton();
	AbstractButton getStateButton();
	JButton getCloseButton();
	JButton getRemoveButton();
	JButton getInsertButton();
	JButton getMoveUpButton();
	JTextField getSearchField();
	JPopupMenu getContextMenu();
	JMenuItem getOpenMenuItem();
	JMenuItem getSaveMenuItem();
}
