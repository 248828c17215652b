package com.solvalio.bean.menus;

import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

/**
 * The context menu of an annotation or of selected text: editing the annotation (cut, copy,
 * delete), marking the text (highlight, replace, insert, redaction, link), extracting a table, and
 * paste, sticky note and pencil as on the page.
 */
public class AnnotationPopup extends PopupItems {

	private final JMenuItem headerItem = new JMenuItem();
	private final JMenuItem cutItem;
	private final JMenuItem copyItem;
	private final JMenuItem deleteItem;
	private final JMenuItem highlightItem;
	private final JMenuItem replaceTextItem;
	private final JMenuItem insertTextItem;
	private final JMenuItem markForRedactionItem;
	private final JSeparator copyTableSeparator = new JPopupMenu.Separator();
	private final JMenuItem createLinkItem;
	private final JMenuItem extractCsvItem;
	private final JMenuItem copyTableItem;
	private final JSeparator extractSeparator = new JPopupMenu.Separator();
	private final JMenuItem pasteItem;
	private final JMenuItem stickyNoteItem;
	private final JMenuItem pencilItem;
	private final JSeparator noteSeparator = new JPopupMenu.Separator();

	public AnnotationPopup(ActionListener listener) {
		super(listener);
		// The header names the annotation the menu is for; it runs nothing.
		headerItem.setEnabled(false);
		cutItem = item("Cut", "Cut"); //$NON-NLS-1$ //$NON-NLS-2$
		copyItem = item("Copy", "Copy"); //$NON-NLS-1$ //$NON-NLS-2$
		deleteItem = item("Delete", "Delete"); //$NON-NLS-1$ //$NON-NLS-2$
		highlightItem = item("Highlight", "Highlight"); //$NON-NLS-1$ //$NON-NLS-2$
		replaceTextItem = item("Replace Text", "StrikeOutTextEdit"); //$NON-NLS-1$ //$NON-NLS-2$
		insertTextItem = item("Insert Text", "Caret"); //$NON-NLS-1$ //$NON-NLS-2$
		markForRedactionItem = item("Mark for Redaction", "MarkForRedaction"); //$NON-NLS-1$ //$NON-NLS-2$
		createLinkItem = item("Create Link", "Link"); //$NON-NLS-1$ //$NON-NLS-2$
		extractCsvItem = item("Extract Table as CSV", "ExtractCsv"); //$NON-NLS-1$ //$NON-NLS-2$
		copyTableItem = item("Copy Table", "CopyTable"); //$NON-NLS-1$ //$NON-NLS-2$
		pasteItem = item("Paste", "Paste"); //$NON-NLS-1$ //$NON-NLS-2$
		stickyNoteItem = item("Sticky Note", "Note"); //$NON-NLS-1$ //$NON-NLS-2$
		pencilItem = item("Pencil", "Pencil"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected void fill(JPopupMenu menu) {
		menu.add(headerItem);
		menu.add(cutItem);
		menu.add(copyItem);
		menu.add(deleteItem);
		menu.add(highlightItem);
		menu.add(replaceTextItem);
		menu.add(insertTextItem);
		menu.add(markForRedactionItem);
		menu.add(copyTableSeparator);
		menu.add(createLinkItem);
		menu.add(extractCsvItem);
		menu.add(copyTableItem);
		menu.add(extractSeparator);
		menu.add(pasteItem);
		menu.add(stickyNoteItem);
		menu.add(pencilItem);
		menu.add(noteSeparator);
	}

	/**
	 * The menu, filled on the first call.
	 */
	public JPopupMenu buildPopupMenu() {
		return getPopupMenu();
	}

	public JMenuItem headerItem() {
		return headerItem;
	}

	public JMenuItem cutItem() {
		return cutItem;
	}

	public JMenuItem copyItem() {
		return copyItem;
	}

	public JMenuItem deleteItem() {
		return deleteItem;
	}

	public JMenuItem highlightItem() {
		return highlightItem;
	}

	public JMenuItem replaceTextItem() {
		return replaceTextItem;
	}

	public JMenuItem insertTextItem() {
		return insertTextItem;
	}

	public JMenuItem markForRedactionItem() {
		return markForRedactionItem;
	}

	public JSeparator copyTableSeparator() {
		return copyTableSeparator;
	}

	public JMenuItem createLinkItem() {
		return createLinkItem;
	}

	public JMenuItem extractCsvItem() {
		return extractCsvItem;
	}

	public JMenuItem copyTableItem() {
		return copyTableItem;
	}

	public JSeparator extractSeparator() {
		return extractSeparator;
	}

	public JMenuItem pasteItem() {
		return pasteItem;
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
