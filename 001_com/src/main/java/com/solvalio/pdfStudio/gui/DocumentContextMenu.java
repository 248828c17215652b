/*
 * Adds document entries below the menu the superclass builds: a separator, the bookmark and
 * extract text items, another separator, the actions and commands items, and a closing separator.
 * Each entry is created lazily by its getter and then reused, so buildMenu adds the same instances
 * each time it runs, and callers reach those instances through the getters.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.swing.popup.ContextMenu;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

/**
 * The context menu of a document window: the selection item, a bookmark to the selection, the
 * text extraction, and the window's actions and commands.
 */
public class DocumentContextMenu extends ContextMenu {

	private JSeparator selectionSeparator;
	private JSeparator bookmarkSeparator;
	private JSeparator endSeparator;
	private JMenuItem bookmarkItem;
	private JMenuItem extractTextItem;
	private JMenuItem frameActionsItem;
	private JMenuItem frameCommandsItem;

	@Override
	protected void buildMenu(JPopupMenu popup) {
		// The superclass entries come first, so the entries added here always follow them.
		super.buildMenu(popup);
		popup.add(getSelectionSeparator());
		popup.add(getBookmarkItem());
		popup.add(getExtractTextItem());
		popup.add(getBookmarkSeparator());
		popup.add(getFrameActionsItem());
		popup.add(getFrameCommandsItem());
		popup.add(getEndSeparator());
	}

	/**
	 * Separators are created once like the items, so the same separator instance is returned on
	 * every call.
	 */
	public JSeparator getSelectionSeparator() {
		if (selectionSeparator == null) {
			selectionSeparator = new JPopupMenu.Separator();
		}
		return selectionSeparator;
	}

	public JSeparator getBookmarkSeparator() {
		if (bookmarkSeparator == null) {
			bookmarkSeparator = new JPopupMenu.Separator();
		}
		return bookmarkSeparator;
	}

	public JSeparator getEndSeparator() {
		if (endSeparator == null) {
			endSeparator = new JPopupMenu.Separator();
		}
		return endSeparator;
	}

	public JMenuItem getBookmarkItem() {
		if (bookmarkItem == null) {
			bookmarkItem = new JMenuItem(LabelBundle.lookup.getString("Bookmark")); //$NON-NLS-1$
		}
		return bookmarkItem;
	}

	public JMenuItem getExtractTextItem() {
		if (extractTextItem == null) {
			extractTextItem = new JMenuItem(LabelBundle.lookup.getString("ExtractText")); //$NON-NLS-1$
		}
		return extractTextItem;
	}

	public JMenuItem getFrameActionsItem() {
		if (frameActionsItem == null) {
			frameActionsItem = new JMenuItem(LabelBundle.lookup.getString("Actions")); //$NON-NLS-1$
			// The action command, not the label, identifies the item to a listener, so it stays
			// the same whatever language the label is in.
			frameActionsItem.setActionCommand("showactions"); //$NON-NLS-1$
		}
		return frameActionsItem;
	}

	public JMenuItem getFrameCommandsItem() {
		if (frameCommandsItem == null) {
			frameCommandsItem = new JMenuItem(LabelBundle.lookup.getString("Commands")); //$NON-NLS-1$
			frameCommandsItem.setActionCommand("showcommands"); //$NON-NLS-1$
		}
		return frameCommandsItem;
	}
}
