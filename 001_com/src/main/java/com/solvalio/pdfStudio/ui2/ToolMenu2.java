/*
 * A menu that lists recent documents and also stores the file, edit, view, help and tools menus
 * and an open item for the MenuGroup interface. The setters only record references. The close item
 * is ignored and reported as null. When the recent list changes, recentFilesChanged clears the
 * menu and adds one item per entry's action.
 */
package com.solvalio.pdfStudio.ui2;

import com.solvalio.pdfStudio.ribbon.RecentFilesListener;
import com.solvalio.pdfStudio.util.RecentDocList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class ToolMenu2 extends JMenu implements MenuGroup, RecentFilesListener {
	private JMenu fileMenu;
	private JMenu editMenu;
	private JMenu viewMenu;
	private JMenu helpMenu;
	private JMenu toolsMenu;
	private JMenuItem actionItem;

	/**
	 * chosen backs isActive and setActive and starts out false.
	 */
	private boolean chosen = false;

	@Override
	public JMenu getFileMenu() {
		return fileMenu;
	}

	@Override
	public JMenu getEditMenu() {
		return editMenu;
	}

	@Override
	public JMenu getViewMenu() {
		return viewMenu;
	}

	@Override
	public JMenu getHelpMenu() {
		return helpMenu;
	}

	@Override
	public JMenu getToolsMenu() {
		return toolsMenu;
	}

	@Override
	public JMenuItem getOpenItem() {
		// The open item is the one stored by setOpenItem in actionItem.
		return actionItem;
	}

	@Override
	public void setFileMenu(JMenu aMenu) {
		fileMenu = aMenu;
	}

	@Override
	public void setEditMenu(JMenu aMenu) {
		editMenu = aMenu;
	}

	@Override
	public void setViewMenu(JMenu aMenu) {
		viewMenu = aMenu;
	}

	@Override
	public void setHelpMenu(JMenu aMenu) {
		helpMenu = aMenu;
	}

	@Override
	public void setToolsMenu(JMenu aMenu) {
		toolsMenu = aMenu;
	}

	@Override
	public void setOpenItem(JMenuItem aItem) {
		actionItem = aItem;
	}

	@Override
	public void setCloseItem(JMenuItem aItem) {
	}

	@Override
	public void removeAll() {
		super.removeAll();
	}

	@Override
	public boolean isDynamic() {
		// This menu is never dynamic, and getCloseItem always returns null.
		return false;
	}

	@Override
	public boolean isActive() {
		return chosen;
	}

	@Override
	public void setActive(boolean aValue) {
		chosen = aValue;
	}

	@Override
	public JMenuItem getCloseItem() {
		return null;
	}

	/**
	 * Rebuilds the menu with one item per recent document, newest first; an empty list disables
	 * the menu.
	 */
	@Override
	public void recentFilesChanged(RecentDocList recentFiles) {
		removeAll();
		for (int i = 0; i < recentFiles.getCount(); i++) {
			// Each item is built from the list's Action, so its text, icon and enabled state
			// follow that action.
			add(new JMenuItem(recentFiles.getAction(i)));
		}
		setEnabled(recentFiles.getCount() > 0);
	}
}
