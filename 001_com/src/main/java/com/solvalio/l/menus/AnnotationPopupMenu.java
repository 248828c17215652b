/*
 * Builds a popup menu for a document viewer out of text-editing, markup, table, search and
 * annotation items, most of them IconMenuItems with 16-pixel icons scaled by screen DPI. getPopup
 * creates the popup once, in a fixed on-screen order that mixes this class's items with ones from
 * ViewerMenu, and returns that same popup afterwards. Each item getter creates its item on the
 * first call and returns the same instance later, so code that configures an item and the popup
 * share one object. Showing the popup is gated on the inherited enabled flag.
 */
package com.solvalio.l.menus;

import com.solvalio.notes.resources.Messages;
import com.solvalio.app.components.IconMenuItem;
import com.solvalio.icons.GoogleIcon;
import com.solvalio.mb.icons.ChainLinkIcon;
import com.solvalio.mb.icons.ChecklistIcon;
import com.solvalio.mb.icons.ChevronIcon;
import com.solvalio.mb.icons.DocumentsIcon;
import com.solvalio.mb.icons.EditIcon;
import com.solvalio.mb.icons.HighlightIcon;
import com.solvalio.mb.icons.NodeIcon;
import com.solvalio.mb.icons.PenIcon2;
import com.solvalio.mb.icons.ScallopIcon;
import com.solvalio.mb.icons.TrayIcon;
import com.solvalio.mb.icons.ToolIcon2;
import com.solvalio.mb.icons.AnnotationIcon2;
import com.solvalio.viewer.menu.ViewerMenu;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.xfa.text.MarkupTypes;
import com.solvalio.pdf.views.MenuPopupListener;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

/**
 * Popup menu with text, markup and annotation actions.
 */
public class AnnotationPopupMenu extends ViewerMenu {
	/**
	 * Each item field stays null until its getter first runs. Once getPopup has run, all of them
	 * are set, except searchGoogleItem and googleSeparator when web search is disabled.
	 */
	private JMenuItem cutItem;
	private JMenuItem copyItem;
	private JMenuItem deleteItem;
	private JMenuItem highlightItem;
	private JMenuItem replaceTextItem;
	private JMenuItem insertTextItem;
	private JMenuItem createLinkItem;
	private JMenuItem extractCsvItem;
	private JMenuItem copyTableItem;
	private JMenuItem pasteItem;
	private JMenuItem stickyNoteItem;
	private JMenuItem pencilItem;
	private JMenuItem markForRedactionItem;
	private JMenuItem searchGoogleItem;
	
	private JSeparator noteSeparator;
	private JSeparator copyTableSeparator;
	private JSeparator extractSeparator;
	private JSeparator googleSeparator;
	
	@Override
	public JPopupMenu getPopup() {
		// Built only on the first call; later calls return the existing popup unchanged, so the
		// items and the platform checks are fixed at that point.
		if (popup == null) {
			// Showing is suppressed entirely while enabled is false, whoever asks for the
			// menu.
			popup = new JPopupMenu() {
				@Override
				public void show(Component invoker, int x, int y) {
					if (AnnotationPopupMenu.this.enabled) {
						super.show(invoker, x, y);
					}
				}
			};
			// On platforms that Platform.requiresPopupFix() flags, a MenuPopupListener is attached
			// once to the new popup.
			if (Platform.requiresPopupFix()) {
				popup.addPopupMenuListener(new MenuPopupListener());
			}
			// The add order is the display order. getCopyItem and getSeparator1 come from the base
			// menu and sit above this class's cut, copy and delete items.
			popup.add(getCopyItem());
			popup.add(pasteItem());
			popup.add(getSeparator1());
			popup.add(cutItem());
			popup.add(copyItem());
			popup.add(deleteItem());
			popup.add(highlightItem());
			popup.add(replaceTextItem());
			popup.add(insertTextItem());
			popup.add(markForRedactionItem());
			popup.add(copyTableSeparator());
			popup.add(createLinkItem());
			popup.add(getOpenLinkItem());
			popup.add(getSeparator2());
			popup.add(extractCsvItem());
			popup.add(copyTableItem());
			popup.add(extractSeparator());
			// The web-search item and its separator are added only if web search is not disabled
			// when the popup is first built. Calling searchGoogleItem() later creates the item but
			// does not place it in this popup.
			if (!Platform.isWebSearchDisabled())  { 
				popup.add(searchGoogleItem());
				popup.add(googleSeparator());
			}
			popup.add(stickyNoteItem());
			popup.add(pencilItem());
			popup.add(noteSeparator());
			popup.add(getDragItem());
			popup.add(getSelectItem());
			popup.add(getZoomItem());
		}
		return popup;
	}

	/**
	 * Lazily creates the cut item; its label comes from MarkupTypes.CUT rather than from a message
	 * bundle.
	 */
	public JMenuItem cutItem() {
		if (cutItem == null) {
			cutItem = new IconMenuItem(MarkupTypes.CUT, new HighlightIcon(CursorIcons.scaleByDpi(16)));
		}

		return cutItem;
	}
	
	public JMenuItem copyItem() {
		if (copyItem == null) {
			copyItem = new IconMenuItem(MarkupTypes.COPY, new TrayIcon(CursorIcons.scaleByDpi(16)));
		}

		return copyItem;
	}
	
	public JMenuItem deleteItem() {
		if (deleteItem == null) {
			deleteItem = new IconMenuItem(MarkupTypes.DELETE, new ToolIcon2(CursorIcons.scaleByDpi(16)));
		}

		return deleteItem;
	}
	
	public JMenuItem highlightItem() {
		if (highlightItem == null) {
			highlightItem = new IconMenuItem(MarkupTypes.HIGHLIGHT, new ScallopIcon(CursorIcons.scaleByDpi(16)));
		}

		return highlightItem;
	}
	
	public JMenuItem replaceTextItem() {
		if (replaceTextItem == null) {
			replaceTextItem = new IconMenuItem(Messages.getString("ReplaceText"), new PenIcon2(CursorIcons.scaleByDpi(16)));
		}

		return replaceTextItem;
	}
	
	public JMenuItem insertTextItem() {
		if (insertTextItem == null) {
			insertTextItem = new IconMenuItem(Localizer.bundle.getString("InsertText"), new ChevronIcon(CursorIcons.scaleByDpi(16)));
		}

		return insertTextItem;
	}
	
	/**
	 * The label comes from Messages, while insertTextItem and the note items read
	 * Localizer.bundle; each key is looked up only once, at first creation.
	 */
	public JMenuItem markForRedactionItem() {
		if (markForRedactionItem == null) {
			markForRedactionItem = new IconMenuItem(Messages.getString("MarkForRedaction"), new ChecklistIcon(CursorIcons.scaleByDpi(16)));
		}

		return markForRedactionItem;
	}
	
	public JMenuItem createLinkItem() {
		if (createLinkItem == null) {
			createLinkItem = new IconMenuItem(Messages.getString("Createlink"), new ChainLinkIcon(CursorIcons.scaleByDpi(16), null));
		}

		return createLinkItem;
	}

	public JMenuItem extractCsvItem() {
		if (extractCsvItem == null) {
			extractCsvItem = new IconMenuItem(Messages.getString("ExtractCsv"), new NodeIcon(CursorIcons.scaleByDpi(16), true));
		}

		return extractCsvItem;
	}

	public JMenuItem copyTableItem() {
		if (copyTableItem == null) {
			// Uses the same NodeIcon settings as extractCsvItem, but in a separate icon instance.
			copyTableItem = new IconMenuItem(Messages.getString("CopyTable"), new NodeIcon(CursorIcons.scaleByDpi(16), true));
		}

		return copyTableItem;
	}

	public JSeparator copyTableSeparator() {
		if (copyTableSeparator == null) {
			copyTableSeparator = new JPopupMenu.Separator();
		}

		return copyTableSeparator;
	}

	public JSeparator extractSeparator() {
		if (extractSeparator == null) {
			extractSeparator = new JPopupMenu.Separator();
		}

		return extractSeparator;
	}

	public JMenuItem stickyNoteItem() {
		if (stickyNoteItem == null) {
			stickyNoteItem = new IconMenuItem(Localizer.bundle.getString("StickyNote"), new AnnotationIcon2(CursorIcons.scaleByDpi(16), AnnotationIcon2.STICKY_NOTE));
		}

		return stickyNoteItem;
	}
	
	public JMenuItem pencilItem() {
		if (pencilItem == null) {
			pencilItem = new IconMenuItem(Localizer.bundle.getString("Pencil"), new EditIcon(CursorIcons.scaleByDpi(16)));
		}

		return pencilItem;
	}

	public JSeparator noteSeparator() {
		if (noteSeparator == null) {
			noteSeparator = new JPopupMenu.Separator();
		}

		return noteSeparator;
	}

	public JMenuItem pasteItem() {
		if (pasteItem == null) {
			pasteItem = new IconMenuItem(Localizer.bundle.getString("Paste"), new DocumentsIcon(CursorIcons.scaleByDpi(16)));
			// Sets the accelerator to V with the platform's menu shortcut modifier, for example
			// Ctrl on most systems and Command on macOS.
			pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		}

		return pasteItem;
	}
	
	/**
	 * Unlike the other separator getters, this returns a new separator on every call and keeps no
	 * reference, so two calls never return the same component.
	 */
	public JSeparator separatorBeforeSearch() {
		return new JPopupMenu.Separator();
	}
	

	public JMenuItem searchGoogleItem() {
		if (searchGoogleItem == null) {
			searchGoogleItem = new IconMenuItem(Messages.getString("SearchGoogle"),  new GoogleIcon(CursorIcons.scaleByDpi(16)));
		}

		return searchGoogleItem;
	}

	public JSeparator googleSeparator() {
		if (googleSeparator == null) {
			googleSeparator = new JPopupMenu.Separator();
		}

		return googleSeparator;
	}
}
