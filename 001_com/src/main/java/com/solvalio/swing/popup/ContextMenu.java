package com.solvalio.swing.popup;

import com.solvalio.pdf.dialogs.Localizer;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A context menu of the viewer: its popup is built on first use. The selection item acts on what
 * is selected in the viewer and shows only while something is.
 */
public class ContextMenu {

	protected JPopupMenu popupMenu;
	private JMenuItem selectionItem;

	public JPopupMenu getPopupMenu() {
		if (popupMenu == null) {
			popupMenu = new JPopupMenu();
			buildMenu(popupMenu);
		}
		return popupMenu;
	}

	/**
	 * Adds the items of the menu to its popup.
	 */
	protected void buildMenu(JPopupMenu popup) {
		popup.add(getSelectionItem());
	}

	public JMenuItem getSelectionItem() {
		if (selectionItem == null) {
			selectionItem = new JMenuItem(Localizer.AnnotationStrings.getString("Copy")); //$NON-NLS-1$
			selectionItem.setActionCommand("Copy"); //$NON-NLS-1$
		}
		return selectionItem;
	}
}
