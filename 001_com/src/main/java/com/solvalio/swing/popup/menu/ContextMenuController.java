package com.solvalio.swing.popup.menu;

import com.solvalio.notes.AnnotationSelection;
import com.solvalio.swing.popup.ContextMenu;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Holds a viewer's context menu: the menu is made and wired on first use, its selection item shows
 * only while the viewer has a selection, and the commands of its items go to the viewer.
 */
public class ContextMenuController implements ActionListener, PopupMenuListener {

	protected final Viewer viewer;
	protected ContextMenu menu;

	public ContextMenuController(Viewer viewer) {
		this.viewer = viewer;
	}

	protected ContextMenu createMenu() {
		return new ContextMenu();
	}

	/**
	 * Listens to the menu's popup and to its selection item.
	 */
	protected void initializeMenu() {
		menu.getPopupMenu().addPopupMenuListener(this);
		menu.getSelectionItem().addActionListener(this);
	}

	/**
	 * The context menu, made on the first call.
	 */
	public ContextMenu getMenu() {
		if (menu == null) {
			menu = createMenu();
			initializeMenu();
		}
		return menu;
	}

	private boolean hasSelection() {
		Object selection = viewer.getSelection();
		if (selection instanceof AnnotationSelection) {
			return !((AnnotationSelection) selection).getSelection().isEmpty();
		}
		if (selection instanceof Collection) {
			return !((Collection<?>) selection).isEmpty();
		}
		return selection != null;
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		menu.getSelectionItem().setVisible(hasSelection());
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		viewer.actionPerformed(e);
	}
}
