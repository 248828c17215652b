package com.solvalio.panels.side.bookmarks;

import com.solvalio.pdf.support.PdfMessages;
import com.solvalio.viewer.panes.shared.ButtonType;
import com.solvalio.viewer.panes.shared.MenuButton;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The actions button of the bookmarks pane: its menu holds the print settings and the print
 * preview of the bookmarks.
 */
public class BookmarkActionsButton extends MenuButton {

	private static final long serialVersionUID = 1L;

	private JMenuItem printSettingsItem;
	private JMenuItem printPreviewItem;

	public BookmarkActionsButton() {
		super(ButtonType.ACTIONS, true);
		getPopupMenu().add(getPrintSettingsItem());
		getPopupMenu().add(getPrintPreviewItem());
	}

	public JPopupMenu getMenu() {
		return getPopupMenu();
	}

	public JMenuItem getPrintSettingsItem() {
		if (printSettingsItem == null) {
			printSettingsItem = new JMenuItem(PdfMessages.bundle.getString("PrintOptions") + "..."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return printSettingsItem;
	}

	public JMenuItem getPrintPreviewItem() {
		if (printPreviewItem == null) {
			printPreviewItem = new JMenuItem(PdfMessages.bundle.getString("Preview") + "..."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return printPreviewItem;
	}
}
