package com.solvalio.notes.menus;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * The tools menu. Panes that add items of their own put them right after its anchor item.
 */
public class ToolsMenu extends JMenu {

	private JMenuItem anchorItem;

	/**
	 * The item after which added items go; null while the menu has none, and they go first.
	 */
	public JMenuItem getAnchorItem() {
		return anchorItem;
	}
}
