package com.solvalio.bean.menus;

import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A context menu whose items run viewer commands: each item hands its command to the listener.
 */
abstract class PopupItems {

	protected final ActionListener listener;
	protected JPopupMenu popupMenu;

	PopupItems(ActionListener listener) {
		this.listener = listener;
	}

	protected JMenuItem item(String text, String command) {
		JMenuItem item = new JMenuItem(text);
		item.setActionCommand(command);
		item.addActionListener(listener);
		return item;
	}

	/**
	 * Puts the items in the menu, in their order.
	 */
	protected abstract void fill(JPopupMenu menu);

	/**
	 * The menu, filled on the first call.
	 */
	public JPopupMenu getPopupMenu() {
		if (popupMenu == null) {
			popupMenu = new JPopupMenu();
			fill(popupMenu);
		}
		return popupMenu;
	}
}
