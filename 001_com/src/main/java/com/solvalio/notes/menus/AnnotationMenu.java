package com.solvalio.notes.menus;

import com.solvalio.notes.menu.NotesPopupMenu;

import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * The context menu of selected annotations: open the pop-up, cut, copy, delete, the arrange menu
 * (bring to front, send to back) and properties. Each item sends its command to the listener given.
 */
public class AnnotationMenu {

	private final ActionListener listener;
	private NotesPopupMenu popupMenu;
	private JMenuItem cutItem;
	private JMenuItem copyItem;
	private JMenuItem deleteItem;
	private JMenu arrangeMenu;
	private JMenuItem propertiesItem;
	private JMenuItem openPopupItem;

	public AnnotationMenu(ActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Builds the menu on the first call and returns it; later calls return the same menu.
	 */
	public NotesPopupMenu getPopupMenu() {
		if (popupMenu == null) {
			popupMenu = new NotesPopupMenu();
			popupMenu.add(getOpenPopupItem());
			popupMenu.add(getCutItem());
			popupMenu.add(getCopyItem());
			popupMenu.add(getDeleteItem());
			popupMenu.addSeparator();
			popupMenu.add(getArrangeMenu());
			popupMenu.addSeparator();
			popupMenu.add(getPropertiesItem());
		}
		return popupMenu;
	}

	private JMenuItem createItem(String text, String command) {
		JMenuItem item = new JMenuItem(text);
		item.setActionCommand(command);
		item.addActionListener(listener);
		return item;
	}

	public JMenuItem getCutItem() {
		if (cutItem == null) {
			cutItem = createItem("Cut", "Cut"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return cutItem;
	}

	public JMenuItem getCopyItem() {
		if (copyItem == null) {
			copyItem = createItem("Copy", "Copy"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return copyItem;
	}

	public JMenuItem getDeleteItem() {
		if (deleteItem == null) {
			deleteItem = createItem("Delete", "Delete"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return deleteItem;
	}

	public JMenu getArrangeMenu() {
		if (arrangeMenu == null) {
			arrangeMenu = new JMenu("Arrange"); //$NON-NLS-1$
			arrangeMenu.add(createItem("Bring to Front", "BringToFront")); //$NON-NLS-1$ //$NON-NLS-2$
			arrangeMenu.add(createItem("Send to Back", "SendToBack")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return arrangeMenu;
	}

	public JMenuItem getPropertiesItem() {
		if (propertiesItem == null) {
			propertiesItem = createItem("Properties...", "AnnotationProperties"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return propertiesItem;
	}

	public JMenuItem getOpenPopupItem() {
		if (openPopupItem == null) {
			openPopupItem = createItem("Open Pop-up", "OpenPopup"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return openPopupItem;
	}
}
