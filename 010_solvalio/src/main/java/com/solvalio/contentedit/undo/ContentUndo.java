package com.solvalio.contentedit.undo;

import com.solvalio.document.OcrDocument;
import com.solvalio.notes.undo.UndoEdit;
import com.solvalio.pdfEditor.PDFEditorBean;
import com.solvalio.pdfEditor.select.PgoManager;
import com.solvalio.pdfViewer.undo.UndoableAction;

/**
 * An edit of the content of a page of the editor bean: undone or redone (by the bean's undo list,
 * which marks the document changed), the bean's content selection reads the page's objects again.
 */
public class ContentUndo implements UndoableAction {

	private final UndoEdit edit;
	private final PDFEditorBean editor;
	private final OcrDocument page;
	private String name;
	private boolean undone;

	public ContentUndo(UndoEdit edit, PDFEditorBean editor, OcrDocument page) {
		this.edit = edit;
		this.editor = editor;
		this.page = page;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void undo() {
		edit.undo();
		undone = true;
		changed();
	}

	/**
	 * Makes the edit again; the first time, as the edit is added to the undo list, the page holds
	 * it already and the selection made with it stays.
	 */
	@Override
	public void redo() {
		edit.redo();
		if (undone) {
			changed();
		}
	}

	private void changed() {
		Object manager = editor.getClientProperty(PgoManager.class);
		if (manager != null) {
			((PgoManager) manager).pageChanged(page);
		}
		editor.repaintPage(page.getPageIndex());
	}
}
