/*
 * Static colour helpers for menus that read UIManager, preferring a custom key prefix and falling
 * back to the standard MenuItem keys.
 */
package com.solvalio.pdfStudio.gui.dynamic;

import java.awt.Color;

import javax.swing.JPopupMenu;
import javax.swing.UIManager;

public final class MenuTheme {
	public static final String CUSTOM_MENU_PREFIX  = "XodoMenu.";
	public static final String MENU_ITEM_PREFIX  = "MenuItem.";

	private MenuTheme() {}

	public static Color lookupColor(String preferredPrefix, String key) {
		// For example, with CUSTOM_MENU_PREFIX and "background", the custom key is tried first and
		// then "MenuItem.background".
		if (preferredPrefix != null && !MENU_ITEM_PREFIX.equals(preferredPrefix)) {
			Color color = UIManager.getColor(preferredPrefix + key);
			if (color != null)
				return color;
		}
		return UIManager.getColor(MENU_ITEM_PREFIX + key);
	}

	public static void applyMenuBackground(JPopupMenu menu) {
		Color bg = UIManager.getColor(CUSTOM_MENU_PREFIX + "background");
		// Does nothing when the menu is null or the theme defines no custom background.
		if (menu != null && bg != null)
			menu.setBackground(bg);
	}
}
