/*
 * Extends NoteMenu with paste, sticky-note and pencil items placed ahead of the base entries. Each
 * item is created on first request and reused after that. The items are plain JMenuItems with
 * 16-pixel icons scaled by DPI.
 */
package com.solvalio.l.menus;

import com.solvalio.mb.icons.DocumentsIcon;
import com.solvalio.mb.icons.EditIcon;
import com.solvalio.mb.icons.AnnotationIcon2;
import com.solvalio.viewer.menus.NoteMenu;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.CursorIcons;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

/**
 * Specialized PopupMenu used for Notes.
 */
public class NotePopupMenu extends NoteMenu {
	private JMenuItem pasteItem;
	private JMenuItem unusedMenuItem;
	
	private JSeparator pasteSeparator;
	private JMenuItem stickyNoteItem;
	private JMenuItem pencilItem;
	private JSeparator noteSeparator;
	

	@Override
	public JPopupMenu getPopupMenu(){
		return super.getPopupMenu();
	}
	
	@Override
	protected void populateMenu(JPopupMenu pm) {
		// Adds its five entries to the inherited popupMenu before super.populateMenu runs, so they
		// sit above the base entries.
		popupMenu.add(pasteItem());
		popupMenu.add(pasteSeparator());
		popupMenu.add(stickyNoteItem());
		popupMenu.add(pencilItem());
		popupMenu.add(noteSeparator());
		super.populateMenu(pm);
	}

	/**
	 * Created once, on the first call; populateMenu and any other caller get the same instance.
	 */
	public JMenuItem stickyNoteItem() {
		if (stickyNoteItem == null) {
			stickyNoteItem = new JMenuItem(Localizer.bundle.getString("StickyNote"), new AnnotationIcon2(CursorIcons.scaleByDpi(16), AnnotationIcon2.STICKY_NOTE));
		}

		return stickyNoteItem;
	}
	
	public JMenuItem pencilItem() {
		if (pencilItem == null) {
			pencilItem = new JMenuItem(Localizer.bundle.getString("Pencil"), new EditIcon(CursorIcons.scaleByDpi(16)));
		}

		return pencilItem;
	}

	
	public JMenuItem pasteItem() {
		if (pasteItem == null) {
			pasteItem = new JMenuItem(Localizer.bundle.getString("Paste"), new DocumentsIcon(CursorIcons.scaleByDpi(16)));
			// Sets the item's accelerator to V with the platform's menu shortcut modifier, either
			// Ctrl or Command.
			pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		}

		return pasteItem;
	}
	
	public JSeparator noteSeparator() {
		if (noteSeparator == null) {
			noteSeparator = new JPopupMenu.Separator();
		}

		return noteSeparator;
	}
	
	/**
	 * This separator divides the paste item from the note tools, and it is cached in the same way
	 * as the items.
	 */
	public JSeparator pasteSeparator() {
		if (pasteSeparator == null) {
			pasteSeparator = new JPopupMenu.Separator();
		}

		return pasteSeparator;
	}
}
