package com.solvalio.contentedit.undo;

import com.solvalio.document.OcrDocument;
import com.solvalio.notes.undo.UndoEdit;
import com.solvalio.pdfEditor.PDFEditorBean;
import com.solvalio.pdfViewer.undo.UndoableAction;

/**
 * An edit of the content of a page of the editor bean: undone or redone, the document is marked
 * changed.
 */
public class ContentUndo implements UndoableAction {

	private final UndoEdit edit;
	private final PDFEditorBean editor;
	private final OcrDocument page;
	private String name;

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
		changed();
	}

	@Override
	public void redo() {
		edit.redo();
		changed();
	}

	private void changed() {
		if (editor.getDocument() != null) {
			editor.getDocument().setModified(true);
		}
		editor.repaintPage(page.getPageIndex());
	}
}
