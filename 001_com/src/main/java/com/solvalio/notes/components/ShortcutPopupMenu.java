package com.solvalio.notes.components;

import java.awt.Component;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A popup menu whose items get keyboard shortcuts: each item is underlined at the first letter
 * of its text that no item before it uses, and that letter picks it while the menu is open.
 */
public class ShortcutPopupMenu extends JPopupMenu {

	/**
	 * Adds the items in order; a missing item is skipped.
	 */
	public void addItems(JMenuItem... items) {
		for (JMenuItem item : items) {
			if (item != null) {
				add(item);
			}
		}
	}

	/**
	 * Gives every item without a shortcut the first free letter of its text. The letters in
	 * reserved (none when null) are left to others.
	 */
	public void addShortcuts(String reserved) {
		StringBuilder used = new StringBuilder(reserved != null ? reserved.toUpperCase() : "");
		for (Component c : getComponents()) {
			if (c instanceof JMenuItem && ((JMenuItem) c).getMnemonic() != 0) {
				used.append(Character.toUpperCase((char) ((JMenuItem) c).getMnemonic()));
			}
		}
		for (Component c : getComponents()) {
			if (!(c instanceof JMenuItem) || ((JMenuItem) c).getMnemonic() != 0 || ((JMenuItem) c).getText() == null) {
				continue;
			}
			JMenuItem item = (JMenuItem) c;
			String text = item.getText();
			for (int i = 0; i < text.length(); i++) {
				char ch = Character.toUpperCase(text.charAt(i));
				if (ch >= 'A' && ch <= 'Z' && used.indexOf(String.valueOf(ch)) < 0) {
					item.setMnemonic(ch);
					item.setDisplayedMnemonicIndex(i);
					used.append(ch);
					break;
				}
			}
		}
	}
}
