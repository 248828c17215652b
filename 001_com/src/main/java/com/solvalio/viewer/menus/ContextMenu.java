package com.solvalio.viewer.menus;

import javax.swing.JPopupMenu;

/**
 * Base of the viewer's context menus. The popup is built once, on first request, and kept in
 * popupMenu; while popupEnabled is false the menus built on it do not show.
 */
public abstract class ContextMenu {
	protected JPopupMenu popupMenu;
	protected boolean popupEnabled = true;

	/**
	 * Builds the popup on the first call and returns the same popup afterwards.
	 */
	public abstract JPopupMenu buildPopupMenu();

	public JPopupMenu getPopupMenu() {
		return buildPopupMenu();
	}
}
