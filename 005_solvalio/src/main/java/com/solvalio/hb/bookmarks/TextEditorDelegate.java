package com.solvalio.hb.bookmarks;

import javax.swing.JTextArea;

/**
 * Text delegate for the bookmark cell editor, backed by a text area.
 */
final class TextEditorDelegate extends BookmarkPanel.TextCellEditor.EditorKeyDelegate {
	
	final BookmarkPanel.TextCellEditor cellEditor;
	
	private final JTextArea area;
	
	TextEditorDelegate(BookmarkPanel.TextCellEditor cellEditor, JTextArea area) {
		// EditorKeyDelegate is an inner class, so its constructor needs the enclosing
		// TextCellEditor instance.
		cellEditor.super();
		this.cellEditor = cellEditor;
		this.area = area;
	}
	
	@Override
	public void setValue(Object o) {
		// A null value shows as empty text.
		area.setText(o != null ? o.toString(): ""); //$NON-NLS-1$
	}

	@Override
	public Object getCellEditorValue() {
		return area.getText();
	}


}
