/*
 * Lets a split button stand in wherever a menu-bar group is expected. The menu and item getters
 * return whatever the matching setters last stored, and they are null until set. The active flag
 * is a plain field with no visual effect here. Menu listeners are not supported, and items go into
 * the popup rather than into the button.
 */
package com.solvalio.pdfStudio.gui.dynamic;

import com.solvalio.pdfStudio.ui2.MenuGroup;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuListener;

/**
 * A MenuGroup backed by the SplitButton popup. The container methods below (add, remove,
 * removeAll, addSeparator, getMenuComponents) act on getPopupMenu(), not on the button's own
 * children. The menu and item references are only stored.
 */
public class DynamicMenu extends SplitButton implements MenuGroup
{
	/**
	 * Stored only for MenuGroup callers; nothing in this class builds or reads these menus.
	 */
	private JMenu fileMenu, editMenu, viewMenu, toolsMenu, helpMenu;
	private JMenuItem openItem, closeItem;
	
	/**
	 * Only recorded; setActive triggers no repaint or relayout.
	 */
	private boolean active = false;
	public DynamicMenu(String label, Icon icon)
	{
		super(label, icon);
	}

	@Override
	public JMenu getFileMenu()
	{
		return fileMenu;
	}

	@Override
	public JMenu getEditMenu()
	{
		return editMenu;
	}

	@Override
	public JMenu getViewMenu()
	{
		return viewMenu;
	}

	@Override
	public JMenu getToolsMenu()
	{
		return toolsMenu;
	}

	@Override
	public JMenu getHelpMenu()
	{
		return helpMenu;
	}

	@Override
	public JMenuItem getOpenItem()
	{
		return openItem;
	}

	@Override
	public void setFileMenu(JMenu fileMenu)
	{
		this.fileMenu = fileMenu;
	}

	@Override
	public void setEditMenu(JMenu editMenu)
	{
		this.editMenu = editMenu;
	}

	@Override
	public void setViewMenu(JMenu viewMenu)
	{
		this.viewMenu = viewMenu;
	}

	@Override
	public void setToolsMenu(JMenu toolsMenu)
	{
		this.toolsMenu = toolsMenu;
	}

	@Override
	public void setHelpMenu(JMenu helpMenu)
	{
		this.helpMenu = helpMenu;
	}
	
	@Override
	public void setOpenItem(JMenuItem openItem)
	{
		this.openItem = openItem;
	}

	@Override
	public void removeAll()
	{
		// Clears the popup's entries; the button's own child components are left in place.
		getPopupMenu().removeAll();
	}

	@Override
	public boolean isActive()
	{
		return active;
	}

	@Override
	public void setActive(boolean active)
	{
		this.active = active;
	}

	@Override
	public boolean isDynamic()
	{
		// Constant true, which marks this group as popup-backed.
		return true;
	}

	@Override
	public MenuListener[] getMenuListeners() { return null; }

	@Override
	public void addMenuListener(MenuListener listener) { }

	/**
	 * Returns the popup's components in order, separators included.
	 */
	@Override
	public Component[] getMenuComponents() { return getPopupMenu().getComponents(); }

	@Override
	public void addSeparator() { getPopupMenu().addSeparator(); }

	@Override
	public void remove(Component component) { getPopupMenu().remove(component); }

	@Override
	public Component add(Component component, int index) { return getPopupMenu().add(component, index); }

	@Override
	public Component add(Component component) { return getPopupMenu().add(component); }

	@Override
	public JMenuItem getCloseItem()
	{
		return closeItem;
	}

	@Override
	public void setCloseItem(JMenuItem closeItem)
	{
		this.closeItem = closeItem;
	}
}
