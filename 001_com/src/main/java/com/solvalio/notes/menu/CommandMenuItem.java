package com.solvalio.notes.menu;

import javax.swing.Icon;
import javax.swing.JMenuItem;

/**
 * A menu item of the application menus and popups: a text with an optional icon. The frames set
 * its action command and action listener like those of any menu item.
 */
public class CommandMenuItem extends JMenuItem {
	public CommandMenuItem(String text) {
		super(text);
	}

	/** An item with the given icon; a null icon gives an item without one. */
	public CommandMenuItem(String text, Icon icon) {
		super(text, icon);
	}
}
