/*
 * Supplies a context menu with open, copy, add-favorite and remove-favorite items plus shortcuts.
 * The menu is built on the first request and cached in popup. The add and remove items are also
 * created lazily. Both use the add-favorite icon, sized 16 pixels scaled by screen DPI and tinted
 * with the base icon color.
 */
package com.solvalio.pdfStudio.ui2;

import com.solvalio.notes.AnnotationToolbar;
import com.solvalio.notes.components.ShortcutPopupMenu;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.mb.icons.AddFavoriteIcon;
import com.solvalio.mb.icons.BaseIcon;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class FavoritesPopupMenu extends AnnotationToolbar {
	private ShortcutPopupMenu popup;

	private JMenuItem addFavoriteItem;
	private JMenuItem removeFavoriteItem;

	@Override
	public JPopupMenu getPopupMenu() {
		if (popup == null) {

			popup = new ShortcutPopupMenu();

			// The open and copy items come from the superclass getters, and the favorite items
			// from this class.
			popup.addItems(getOpenItem(), getCopyItem(), getAddFavoriteItem(), getRemoveFavoriteItem());
			// add menu shortcuts
			popup.addShortcuts(null);
		}

		return popup;
	}

	public JMenuItem getAddFavoriteItem() {
		// Creating the item once means getPopupMenu and any caller that adds listeners share the
		// same instance.
		if (addFavoriteItem == null) {
			BaseIcon addIcon = new AddFavoriteIcon(CursorIcons.scaleByDpi(16));
			addIcon.setColor(BaseIcon.baseIconColor);
			addFavoriteItem = new JMenuItem(LabelBundle.lookup.getString("AddFave"), addIcon); //$NON-NLS-1$
		}
		return addFavoriteItem;
	}

	public JMenuItem getRemoveFavoriteItem() {
		if (removeFavoriteItem == null) {
			BaseIcon remIcon = new AddFavoriteIcon(CursorIcons.scaleByDpi(16));
			remIcon.setColor(BaseIcon.baseIconColor);
			removeFavoriteItem = new JMenuItem(LabelBundle.lookup.getString("RemoveFromFavorites"), remIcon); //$NON-NLS-1$
		}
		return removeFavoriteItem;
	}
}
