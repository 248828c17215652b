/*
 * Toolbar popup button whose controller, menu and menu model are each built once on first request
 * and then cached. When the owner is a document frame, the menu's bookmark and extract-text items
 * are wired to it. For any other owner, the frame-only items and their separators are removed from
 * the popup. Each time the popup opens, the bookmark item and two separators copy the selection
 * item's visibility.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.layout.events.FormSelectionManager;
import com.solvalio.app.toolbar.buttons.PopupToolbarButton;
import com.solvalio.swing.popup.ContextMenu;
import com.solvalio.swing.popup.menu.ContextMenuController;
import com.solvalio.notes.menus.popup.PagePopupHandler;
import com.solvalio.viewer.toolbar.Viewer;
import com.solvalio.notes.DocumentFrame;
import com.solvalio.viewer.panels.popup.ViewerContextMenuController;

import javax.swing.event.PopupMenuEvent;

public class BookmarkPopupButton extends PopupToolbarButton {

	public BookmarkPopupButton(Viewer result, FormSelectionManager tooltipCallback) {
		super(result, tooltipCallback);
	}
	
	@Override
	protected ContextMenuController createPopupMenu() {
		// The controller is cached in the inherited field, so the anonymous subclass below is
		// created once per button and every later call returns it.
		if (popupController == null) {
			popupController = new ViewerContextMenuController(owner) {
				@Override
				public ContextMenu getMenu() {
					// The menu is set up only on the first getMenu call. initializeMenu runs once,
					// before the owner-specific setup, and later calls skip straight to the base
					// getMenu.
					if (menu == null) {
						menu = new DocumentContextMenu();
						initializeMenu();
	
						// bookmark and extract text actions are only wired up inside a document frame
						if (BookmarkPopupButton.this.owner instanceof DocumentFrame) {
							((DocumentContextMenu)menu).getBookmarkItem().setActionCommand("Bookmark");
							((DocumentContextMenu)menu).getExtractTextItem().setActionCommand("ExtractText");
							((DocumentContextMenu)menu).getBookmarkItem().addActionListener((DocumentFrame)BookmarkPopupButton.this.owner);
							((DocumentContextMenu)menu).getExtractTextItem().addActionListener((DocumentFrame)BookmarkPopupButton.this.owner);
						}
						else {
							// No listeners are attached to these items for other owners, so they
							// are taken out of the popup rather than just hidden.
							menu.getPopupMenu().remove(((DocumentContextMenu) menu).getBookmarkSeparator());
							menu.getPopupMenu().remove(((DocumentContextMenu) menu).getFrameActionsItem());
							menu.getPopupMenu().remove(((DocumentContextMenu) menu).getFrameCommandsItem());
							menu.getPopupMenu().remove(((DocumentContextMenu) menu).getBookmarkItem());
							menu.getPopupMenu().remove(((DocumentContextMenu) menu).getEndSeparator());
						}
					}
					// Returns whatever the base getMenu gives back, so any further handling there
					// applies to the menu just configured.
					return super.getMenu();
				}
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
					// The base handler runs first, and the selection item's visibility is read
					// only after it. Any change the base makes is therefore mirrored onto the
					// bookmark item and both separators.
					super.popupMenuWillBecomeVisible(e);
					((DocumentContextMenu)menu).getBookmarkItem().setVisible(menu.getSelectionItem().isVisible());
					((DocumentContextMenu)menu).getBookmarkSeparator().setVisible(menu.getSelectionItem().isVisible());
					((DocumentContextMenu)menu).getSelectionSeparator().setVisible(menu.getSelectionItem().isVisible());
				}
			};
		}
		
		return popupController;
	}
	
	@Override
	protected PagePopupHandler createMenuModel() {
		// Like the controller, the menu handler is created once and reused on every call.
		if (menuHandler == null) {
			menuHandler = new ViewerPopupMenuHandler(owner);
		}
		return menuHandler;
	}
	
}
