package com.solvalio.pdfEditor.panels.editor;

import com.solvalio.contentedit.items.ContentItem;
import com.solvalio.notes.panels.impl.NotesDocumentPanel;
import com.solvalio.notes.util.DragHandler;
import com.solvalio.pdfEditor.PDFEditorBean;
import com.solvalio.pdfEditor.select.PgoManager;
import com.solvalio.pdfNotes.resources.NotesMessages;
import com.solvalio.pdf.util.Messages;

import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The panel of the editor bean's pages, with the menu of the page content selected.
 */
public class EditorPageViewPanel extends NotesDocumentPanel {

	private static final long serialVersionUID = 1L;

	private final PDFEditorBean editor;
	private final PgoManager selectionManager;

	public EditorPageViewPanel(PDFEditorBean editor, PgoManager selectionManager) {
		super(editor, editor.getSidePanel(), editor.getSidePanel().getContainer());
		this.editor = editor;
		this.selectionManager = selectionManager;
		setDropHandler(new DragHandler(editor, this));
	}

	/**
	 * Opens the menu of the content selected at the mouse: cut, copy, paste, delete and the
	 * drawing order; with nothing under the mouse only paste.
	 */
	public void showContentMenu(ContentItem hit, MouseEvent e) {
		JPopupMenu menu = new JPopupMenu();
		boolean selected = hit != null && !selectionManager.getSelection().isEmpty();
		add(menu, Messages.bundle.getString("Cut"), selected, () -> selectionManager.copySelection(true)); //$NON-NLS-1$
		add(menu, Messages.bundle.getString("Copy"), selected, () -> selectionManager.copySelection(false)); //$NON-NLS-1$
		add(menu, Messages.bundle.getString("Paste"), selectionManager.hasCopiedContent(), editor::paste); //$NON-NLS-1$
		add(menu, NotesMessages.getString("Delete"), selected, selectionManager::deleteSelection); //$NON-NLS-1$
		menu.addSeparator();
		add(menu, NotesMessages.getString("BringToFront"), selected, selectionManager::bringToFront); //$NON-NLS-1$
		add(menu, NotesMessages.getString("BringForward"), selected, selectionManager::bringForward); //$NON-NLS-1$
		add(menu, NotesMessages.getString("SendBackwards"), selected, selectionManager::sendBackward); //$NON-NLS-1$
		add(menu, NotesMessages.getString("SendToBack"), selected, selectionManager::sendToBack); //$NON-NLS-1$
		menu.show(e.getComponent(), e.getX(), e.getY());
	}

	private static void add(JPopupMenu menu, String label, boolean enabled, Runnable action) {
		JMenuItem item = new JMenuItem(label);
		item.setEnabled(enabled);
		item.addActionListener(ev -> action.run());
		menu.add(item);
	}
}
