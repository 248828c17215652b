package com.solvalio.pdfStudio.ui2;

import java.awt.Component;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuListener;

/**
 * A menu-like control that holds the window's file, edit, view, tools and help menus and its open
 * and close items: a plain menu ({@link ToolMenu2}) or a drop-down button with a popup
 * ({@link com.solvalio.pdfStudio.gui.dynamic.DynamicMenu}). The container methods are those of
 * {@link JMenu}.
 */
public interface MenuGroup {

	JMenu getFileMenu();

	JMenu getEditMenu();

	JMenu getViewMenu();

	JMenu getToolsMenu();

	JMenu getHelpMenu();

	JMenuItem getOpenItem();

	JMenuItem getCloseItem();

	void setFileMenu(JMenu menu);

	void setEditMenu(JMenu menu);

	void setViewMenu(JMenu menu);

	void setToolsMenu(JMenu menu);

	void setHelpMenu(JMenu menu);

	void setOpenItem(JMenuItem item);

	void setCloseItem(JMenuItem item);

	boolean isActive();

	void setActive(boolean active);

	/** True when the items live in a popup of a button rather than in a menu. */
	boolean isDynamic();

	void removeAll();

	MenuListener[] getMenuListeners();

	void addMenuListener(MenuListener listener);

	Component[] getMenuComponents();

	void addSeparator();

	void remove(Component component);

	Component add(Component component, int index);

	Component add(Component component);
}
