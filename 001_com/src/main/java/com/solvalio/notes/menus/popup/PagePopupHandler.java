package com.solvalio.notes.menus.popup;

import com.solvalio.viewer.menus.ContextMenu;
import com.solvalio.viewer.menus.NoteMenu;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Holds a viewer's page context menu: the menu is made by createMenu and wired by initMenu on first
 * use. The handler listens to the menu's popup, and the commands of its items go to the viewer
 * unless a subclass handles them.
 */
public class PagePopupHandler implements ActionListener, PopupMenuListener {

	protected final Viewer viewer;
	protected ContextMenu menu;

	public PagePopupHandler(Viewer viewer) {
		this.viewer = viewer;
	}

	protected ContextMenu createMenu() {
		return new NoteMenu();
	}

	protected void initMenu() {
		menu.getPopupMenu().addPopupMenuListener(this);
	}

	/**
	 * The page context menu, made on the first call.
	 */
	public ContextMenu getMenu() {
		if (menu == null) {
			menu = createMenu();
			initMenu();
		}
		return menu;
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		viewer.actionPerformed(ae);
	}
}
