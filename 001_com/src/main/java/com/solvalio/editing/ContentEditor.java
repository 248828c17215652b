package com.solvalio.editing;

import com.solvalio.document.PageItems;
import com.solvalio.document.OcrUtils;
import com.solvalio.document.PdfPage;
import com.solvalio.logging.Logger;
import com.solvalio.notes.undo.UndoEdit;
import com.solvalio.ocr.edit.content.ContentItem;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.viewer.toolbar.Viewer;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Edits the content items of a viewer's document: the text a run shows is written into its
 * page's content (setText), images, paths and shadings are moved (move) or removed (remove). The drawing order of the items is not changed: the items the content tree
 * lists carry their bounds and marked content but not the operators that set their graphics
 * state, so moving them in the content stream would change how they and their neighbours are
 * drawn; the order is therefore left as it is and the user is told so.
 */
public class ContentEditor {

	private static final Map<EditingViewer, ContentEditor> editors = new WeakHashMap<EditingViewer, ContentEditor>();

	private final EditingViewer viewer;

	private ContentEditor(EditingViewer viewer) {
		this.viewer = viewer;
	}

	/**
	 * The editor of the viewer's document, made on first use.
	 */
	public static synchronized ContentEditor forDocument(EditingViewer viewer) {
		ContentEditor editor = editors.get(viewer);
		if (editor == null) {
			editor = new ContentEditor(viewer);
			editors.put(viewer, editor);
		}
		return editor;
	}

	public void bringToFront(List<ContentItem> items, PageView page) {
		keepOrder(items, page);
	}

	public void sendToBack(List<ContentItem> items, PageView page) {
		keepOrder(items, page);
	}

	public void bringForward(List<ContentItem> items, PageView page) {
		keepOrder(items, page);
	}

	public void sendBackwards(List<ContentItem> items, PageView page) {
		keepOrder(items, page);
	}

	/**
	 * Replaces the text the run shows on the page with the text, in the run's font, and marks the
	 * document changed. The page's items are read again afterwards, so runs read before no longer
	 * stand for the content.
	 */
	public void setText(PdfPage page, PageItems.Text run, String text) throws PDFException {
		if (run.getOperatorIndex() < 0) {
			throw new PDFException("The text of a form cannot be edited on the page"); //$NON-NLS-1$
		}
		PdfObject before = OcrUtils.getPageDictionary(page).getRaw("Contents"); //$NON-NLS-1$
		TextRunWriter.replaceText(page, run.getOperatorIndex(), text);
		viewer.getDocument().setModified(true);
		viewer.getUndoManager().registerEdit(new ContentsEdit(viewer, page, before));
	}

	/**
	 * Moves the image, path or shading on the page by dx, dy in PDF user space and marks the document
	 * changed. The page's items are read again afterwards.
	 */
	public void move(PdfPage page, PageItems.Item item, double dx, double dy) throws PDFException {
		PdfObject before = OcrUtils.getPageDictionary(page).getRaw("Contents"); //$NON-NLS-1$
		ContentObjectWriter.move(page, item, dx, dy);
		viewer.getDocument().setModified(true);
		viewer.getUndoManager().registerEdit(new ContentsEdit(viewer, page, before));
	}

	/**
	 * Removes the image, path or shading from the page and marks the document changed.
	 */
	public void remove(PdfPage page, PageItems.Item item) throws PDFException {
		PdfObject before = OcrUtils.getPageDictionary(page).getRaw("Contents"); //$NON-NLS-1$
		ContentObjectWriter.remove(page, item);
		viewer.getDocument().setModified(true);
		viewer.getUndoManager().registerEdit(new ContentsEdit(viewer, page, before));
	}

	/**
	 * A change of a page's content, made by putting a new Contents entry on the page: undo puts
	 * the entry back as it was before, redo as it was after. The page shown in the viewer, if one
	 * is given, gets its annotations again.
	 */
	public static class ContentsEdit implements UndoEdit {
		private final EditingViewer viewer;
		private final PdfPage page;
		private final PdfObject before;
		private final PdfObject after;

		public ContentsEdit(EditingViewer viewer, PdfPage page, PdfObject before) {
			this.viewer = viewer;
			this.page = page;
			this.before = before;
			after = OcrUtils.getPageDictionary(page).getRaw("Contents"); //$NON-NLS-1$
		}

		@Override
		public String getName() {
			return null;
		}

		@Override
		public void undo() {
			put(before);
		}

		@Override
		public void redo() {
			put(after);
		}

		private void put(PdfObject contents) {
			OcrUtils.getPageDictionary(page).put("Contents", contents); //$NON-NLS-1$
			PageItems.forget(page);
			OcrUtils.refresh(page);
			if (viewer instanceof Viewer && ((Viewer) viewer).getPagePanel(page.getPageIndex() + 1) instanceof PageView) {
				((PageView) ((Viewer) viewer).getPagePanel(page.getPageIndex() + 1)).refreshAnnotations();
			}
		}
	}

	private void keepOrder(List<ContentItem> items, PageView page) {
		if (items == null || items.isEmpty()) {
			return;
		}
		Logger.warn("The drawing order of " + items.size() + " content items of " + viewer.getDocument() + " was left unchanged"); //$NON-NLS-1$ //$NON-NLS-2$
		JOptionPane.showMessageDialog(page != null ? SwingUtilities.getWindowAncestor(page) : null,
				"The drawing order of this content cannot be changed.", //$NON-NLS-1$
				"Arrange", JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
	}
}
