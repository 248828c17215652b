/*
 * The context menu of a page, made of three items whose commands go to the listener given and two
 * separators. PopupItems.getPopupMenu builds the menu once and calls fill to add paste, separator,
 * sticky note, pencil and separator in that order. The accessors return the same components the
 * menu holds.
 */
package com.solvalio.bean.menus;

import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

/**
 * The context menu of a page: paste, and a sticky note or pencil drawing at the place clicked.
 */
public class PagePopup extends PopupItems {

	private final JMenuItem pasteItem;
	private final JSeparator pasteSeparator = new JPopupMenu.Separator();
	private final JMenuItem stickyNoteItem;
	private final JMenuItem pencilItem;
	private final JSeparator noteSeparator = new JPopupMenu.Separator();

	/**
	 * item() gives each item its command ("Paste", "Note", "Pencil") and the listener; the menu
	 * itself is made later.
	 */
	public PagePopup(ActionListener listener) {
		super(listener);
		pasteItem = item("Paste", "Paste"); //$NON-NLS-1$ //$NON-NLS-2$
		stickyNoteItem = item("Sticky Note", "Note"); //$NON-NLS-1$ //$NON-NLS-2$
		pencilItem = item("Pencil", "Pencil"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Runs once per instance, since getPopupMenu keeps the filled menu.
	 */
	@Override
	protected void fill(JPopupMenu menu) {
		menu.add(pasteItem);
		menu.add(pasteSeparator);
		menu.add(stickyNoteItem);
		menu.add(pencilItem);
		menu.add(noteSeparator);
	}

	public JMenuItem pasteItem() {
		return pasteItem;
	}

	public JSeparator pasteSeparator() {
		return pasteSeparator;
	}

	public JMenuItem stickyNoteItem() {
		return stickyNoteItem;
	}

	public JMenuItem pencilItem() {
		return pencilItem;
	}

	public JSeparator noteSeparator() {
		return noteSeparator;
	}
}
