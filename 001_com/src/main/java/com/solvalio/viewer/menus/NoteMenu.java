package com.solvalio.viewer.menus;

import java.awt.Component;

import javax.swing.JPopupMenu;

/**
 * Context menu of a page: subclasses add their items in populateMenu, which runs once, when the
 * popup is first built.
 */
public class NoteMenu extends ContextMenu {

	@Override
	public JPopupMenu buildPopupMenu() {
		if (popupMenu == null) {
			popupMenu = new JPopupMenu() {
				@Override
				public void show(Component invoker, int x, int y) {
					if (NoteMenu.this.popupEnabled) {
						super.show(invoker, x, y);
					}
				}
			};
			populateMenu(popupMenu);
		}
		return popupMenu;
	}

	/**
	 * Adds the menu's items to the popup. The page menu itself has none.
	 */
	protected void populateMenu(JPopupMenu pm) {
	}
}
