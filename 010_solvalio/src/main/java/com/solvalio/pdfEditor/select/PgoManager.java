package com.solvalio.pdfEditor.select;

import com.solvalio.contentedit.items.ContentItem;
import com.solvalio.contentedit.items.EditableContentItem;
import com.solvalio.contentedit.items.ResizableContentItem;
import com.solvalio.contentedit.undo.ContentUndo;
import com.solvalio.document.OcrDocument;
import com.solvalio.document.OcrUtils;
import com.solvalio.editing.ContentEditor;
import com.solvalio.editing.ContentObjectWriter;
import com.solvalio.logging.Logger;
import com.solvalio.notes.undo.UndoEdit;
import com.solvalio.notes.util.NotesUndoManager;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operators.GraphicsOperator;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.view.PageViewComponent;
import com.solvalio.pdfEditor.PDFEditorBean;
import com.solvalio.pdfNotes.resources.NotesMessages;
import com.solvalio.pdfNotes.undo.PageViewEdit;
import com.solvalio.pdfProcess.PageContentWriter;
import com.solvalio.pdfProcess.content.objects.GroupPageObject;
import com.solvalio.pdfProcess.content.objects.PageObject;
import com.solvalio.pdfProcess.content.objects.TextPageObject;
import com.solvalio.pdfViewer.undo.CompoundUndo;
import com.solvalio.pdfViewer.undo.UndoableAction;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The content editing state of an editor bean: the kinds of page content its content edit tool
 * edits (the sum of 1 text, 2 images, 4 paths, 8 shadings, or 16 text and images), the objects
 * selected (each shown by a content item on its page's view), and the edits made on them: moves,
 * deletes, copies and the drawing order. Each edit is written into the page's content at once and
 * goes on the bean's undo list; the handlers (the content edit tool) are told of it.
 */
public class PgoManager {

	private final PDFEditorBean editor;
	private int currentMode = 16;

	private final Vector<ContentItem> selection = new Vector<ContentItem>();
	private final List<EditHandler> handlers = new ArrayList<EditHandler>();

	/** The clipboard flavor of page content copied: a list of CopiedContent. */
	public static final DataFlavor FLAVOR = new DataFlavor(List.class, "Page content"); //$NON-NLS-1$
	private String actionName;
	private boolean dragging;

	public PgoManager(PDFEditorBean editor) {
		this.editor = editor;
		// the content edits undone and redone find the manager of their editor here
		editor.putClientProperty(PgoManager.class, this);
	}

	/**
	 * The content of the page changed other than by the selection's edits (an edit undone or
	 * redone): the selection is cleared and the handlers read the page's objects again.
	 */
	public void pageChanged(OcrDocument page) {
		clearSelection();
		try {
			for (EditHandler handler : new ArrayList<EditHandler>(handlers)) {
				handler.setCurrentPage(page, true);
			}
		} catch (PDFException e) {
			Logger.log(e);
		}
	}

	public int getCurrentMode() {
		return currentMode;
	}

	public void setCurrentMode(int mode) {
		currentMode = mode;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public void addHandler(EditHandler handler) {
		handlers.add(handler);
	}

	public void removeHandler(EditHandler handler) {
		handlers.remove(handler);
	}

	/**
	 * The flags of inline editing: 1 when the mode edits no text, so a double-click selects
	 * rather than opening a text.
	 */
	public int getEditFlags() {
		return (currentMode & (1 | 16)) == 0 ? 1 : 0;
	}

	/**
	 * True when the mode edits objects of the kind: text (1 or 16), images (2 or 16), paths (4),
	 * shadings (8); a group when it holds one.
	 */
	public boolean canEdit(PageObject object) {
		if (object instanceof GroupPageObject) {
			for (PageObject o : ((GroupPageObject) object).getObjects()) {
				if (canEdit(o)) {
					return true;
				}
			}
			return false;
		}
		String kind = object.getOperator().getKind();
		int modes = "text".equals(kind) ? 1 | 16 : "image".equals(kind) ? 2 | 16 : "path".equals(kind) ? 4 : "shading".equals(kind) ? 8 : 0; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		return (currentMode & modes) != 0;
	}

	public Vector<ContentItem> getSelection() {
		return selection;
	}

	/**
	 * Selects the object on the page view, with a content item over it: a text object's item
	 * edits its text, the others' are resized. With extend, an object already selected is
	 * deselected.
	 * 
	 * @return the item, or null when the mode does not edit the object or it was deselected
	 */
	public ContentItem select(PageObject object, PageViewComponent pageView, boolean extend) {
		if (!canEdit(object)) {
			return null;
		}
		for (ContentItem item : selection) {
			if (item.getContentObject().getOperator().equals(object.getOperator())) {
				if (extend) {
					item.remove();
					selection.remove(item);
					return null;
				}
				return item;
			}
		}
		ContentItem item = object instanceof TextPageObject ? new EditableContentItem((TextPageObject) object, pageView, editor)
				: new ResizableContentItem(object, pageView);
		selection.add(item);
		return item;
	}

	/**
	 * Selects the objects on the page view.
	 */
	public void selectObjects(List<PageObject> objects, PageViewComponent pageView, boolean replace) {
		if (replace) {
			clearSelection();
		}
		for (PageObject object : objects) {
			select(object, pageView, false);
		}
		fireSelectionChanged();
	}

	/**
	 * Selects the item alone.
	 */
	public void selectForEditing(ContentItem item) {
		for (ContentItem other : new ArrayList<ContentItem>(selection)) {
			if (other != item) {
				other.remove();
				selection.remove(other);
			}
		}
		fireSelectionChanged();
	}

	public void clearSelection() {
		for (ContentItem item : selection) {
			item.remove();
		}
		selection.clear();
		fireSelectionChanged();
	}

	/**
	 * The selection changed: the viewer takes the keys, so that they reach the tool.
	 */
	public void fireSelectionChanged() {
		if (!selection.isEmpty()) {
			editor.requestFocusInWindow();
		}
	}

	/**
	 * Objects were added to the selection.
	 */
	public void fireSelectionExtended() {
		fireSelectionChanged();
	}

	/**
	 * While a drag of the selection goes on, its items follow the mouse over the page.
	 */
	public void setDragging(boolean dragging) {
		boolean ended = this.dragging && !dragging;
		this.dragging = dragging;
		if (ended) {
			for (ContentItem item : selection) {
				item.updateBounds();
			}
		}
	}

	/**
	 * Moves the items of the selection by dx, dy pixels, as far as they stay on their page views.
	 * 
	 * @return the move made
	 */
	public int[] dragSelection(int dx, int dy) {
		if (!dragging || selection.isEmpty()) {
			return new int[] { 0, 0 };
		}
		for (ContentItem item : selection) {
			Rectangle r = item.getBounds();
			java.awt.Container pv = item.getParent();
			dx = Math.max(-r.x - r.width / 2, Math.min(dx, pv.getWidth() - r.x - r.width / 2));
			dy = Math.max(-r.y - r.height / 2, Math.min(dy, pv.getHeight() - r.y - r.height / 2));
		}
		for (ContentItem item : selection) {
			item.setLocation(item.getX() + dx, item.getY() + dy);
			item.getParent().repaint();
		}
		return new int[] { dx, dy };
	}

	/**
	 * Moves the objects of the selection by dx, dy in PDF user space.
	 */
	public void moveSelection(double dx, double dy) {
		edit(NotesMessages.getString("MoveContent"), false, (object, undos) -> object.translate(dx, dy, undos)); //$NON-NLS-1$
	}

	/**
	 * Takes the objects of the selection out of their page's content.
	 */
	public void deleteSelection() {
		sortLastDrawnFirst();
		edit(NotesMessages.getString("Delete"), true, (object, undos) -> object.delete(undos)); //$NON-NLS-1$
	}

	/**
	 * Orders the selection the last drawn first, so that the places of the operators still to go
	 * stay as they were read while the objects are cut out one after the other.
	 */
	private void sortLastDrawnFirst() {
		List<ContentItem> items = new ArrayList<ContentItem>(selection);
		items.sort((a, b) -> Integer.compare(b.getContentObject().getOperator().getIndex(), a.getContentObject().getOperator().getIndex()));
		selection.clear();
		selection.addAll(items);
	}

	/**
	 * Copies the objects of the selection for paste; with cut they are then deleted.
	 */
	public void copySelection(boolean cut) {
		if (selection.isEmpty()) {
			return;
		}
		List<CopiedContent> copied = new ArrayList<CopiedContent>();
		try {
			for (ContentItem item : selection) {
				copied.add(new CopiedContent(item.getContentObject()));
			}
		} catch (PDFException e) {
			Logger.log(e);
			MessageDialog.showErrorMessage(editor, e.getMessage());
			return;
		}
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
			@Override
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { FLAVOR };
			}

			@Override
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return FLAVOR.equals(flavor);
			}

			@Override
			public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
				if (!isDataFlavorSupported(flavor)) {
					throw new UnsupportedFlavorException(flavor);
				}
				return copied;
			}
		}, null);
		if (cut) {
			deleteSelection();
		}
	}

	/**
	 * True when the clipboard holds page content copied.
	 */
	public boolean hasCopiedContent() {
		return Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(FLAVOR);
	}

	/**
	 * Draws the objects of the selection over all others of their page.
	 */
	public void bringToFront() {
		reorder(true);
	}

	/**
	 * Draws the objects of the selection under all others of their page.
	 */
	public void sendToBack() {
		reorder(false);
	}

	/**
	 * One step forward: the content editor keeps the drawing order of the neighbours and tells the
	 * user so.
	 */
	public void bringForward() {
		if (!selection.isEmpty()) {
			ContentEditor.forDocument(editor).bringForward(contentItems(), (PageViewComponent) selection.get(0).getParent());
		}
	}

	/**
	 * One step backward, as bringForward.
	 */
	public void sendBackward() {
		if (!selection.isEmpty()) {
			ContentEditor.forDocument(editor).sendBackwards(contentItems(), (PageViewComponent) selection.get(0).getParent());
		}
	}

	private List<com.solvalio.ocr.edit.content.ContentItem> contentItems() {
		List<com.solvalio.ocr.edit.content.ContentItem> items = new ArrayList<com.solvalio.ocr.edit.content.ContentItem>();
		for (ContentItem item : selection) {
			for (GraphicsOperator op : operators(item.getContentObject())) {
				items.addAll(op.getItems());
			}
		}
		return items;
	}

	private static List<GraphicsOperator> operators(PageObject object) {
		List<GraphicsOperator> ops = new ArrayList<GraphicsOperator>();
		if (object instanceof GroupPageObject) {
			for (PageObject o : ((GroupPageObject) object).getObjects()) {
				ops.addAll(operators(o));
			}
		} else {
			ops.add(object.getOperator());
		}
		return ops;
	}

	/**
	 * Cuts the objects of the selection out of the page's content and draws them again after (or
	 * before) all the rest.
	 */
	private void reorder(boolean front) {
		sortLastDrawnFirst();
		List<String> contents = new ArrayList<String>();
		edit(NotesMessages.getString(front ? "BringToFront" : "SendToBack"), true, (object, undos) -> { //$NON-NLS-1$ //$NON-NLS-2$
			contents.add(0, object.getContent());
			object.delete(undos);
			if (contents.size() < selection.size()) {
				return;
			}
			// all are cut before any is drawn again, in their drawing order
			OcrDocument page = object.getPage();
			for (int i = 0; i < contents.size(); i++) {
				String content = contents.get(front ? i : contents.size() - 1 - i);
				PdfObject before = OcrUtils.getPageDictionary(page).getRaw("Contents"); //$NON-NLS-1$
				if (front) {
					ContentObjectWriter.append(page, content);
				} else {
					ContentObjectWriter.prepend(page, content);
				}
				undos.add(PageContentWriter.contentsEdit(page, before));
			}
		});
	}

	private interface ObjectEdit {
		void apply(PageObject object, List<UndoEdit> undos) throws PDFException;
	}

	/**
	 * Makes the edit on each object of the selection; the edits of a page go on the undo list as
	 * one, the handlers are told, and with reread the page's objects are read again and the
	 * selection cleared.
	 */
	private void edit(String name, boolean reread, ObjectEdit edit) {
		if (selection.isEmpty()) {
			return;
		}
		PageViewComponent pv = (PageViewComponent) selection.get(0).getParent();
		OcrDocument page = selection.get(0).getPage();
		List<UndoEdit> undos = new ArrayList<UndoEdit>();
		try {
			for (ContentItem item : selection) {
				edit.apply(item.getContentObject(), undos);
			}
		} catch (PDFException e) {
			Logger.log(e);
			MessageDialog.showErrorMessage(editor, e.getMessage());
		}
		if (undos.isEmpty()) {
			return;
		}
		UndoableAction undo = new ContentUndo(new PageViewEdit(new CompoundUndo(undos), pv), editor, page);
		undo.setName(name);
		// the edit is made: it is only put on the list
		((NotesUndoManager) editor.getUndoManager()).push(undo);

		EditCommand command = new EditCommand(pv);
		for (EditHandler handler : new ArrayList<EditHandler>(handlers)) {
			handler.commandExecuted(command);
		}
		if (reread) {
			pageChanged(page);
		} else {
			for (ContentItem item : selection) {
				item.updateBounds();
			}
		}
	}
}
