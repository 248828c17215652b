package com.solvalio.editing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.solvalio.document.PageItems;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.PdfPage;
import com.solvalio.notes.undo.UndoManager;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

/**
 * A content text edit is an edit of the viewer's undo history (whose changes update Save): undo
 * puts the page's old text back and redo the new one.
 */
public class ContentEditSaveTest {

	@Test
	public void textEditIsRecordedAndUndone() throws Exception {
		PdfDocumentReader doc = new PdfDocumentReader(new ByteArrayInputStream(TextEditJobTest.pdf("BT /F1 24 Tf 72 700 Td (Alpha) Tj ET\n", "")), null);
		PdfPage page = doc.getPage(0);
		UndoManager undo = new UndoManager();
		EditingViewer viewer = new EditingViewer() {
			@Override
			public PdfDocumentReader getDocument() {
				return doc;
			}

			@Override
			public UndoManager getUndoManager() {
				return undo;
			}
		};

		ContentEditor.forDocument(viewer).setText(page, (PageItems.Text) PageItems.collectText(page).get(0), "Omega");
		assertNotNull(undo.peekUndo());
		assertEquals("Omega", ((PageItems.Text) PageItems.collectText(page).get(0)).getText());
		undo.undo();
		assertEquals("Alpha", ((PageItems.Text) PageItems.collectText(page).get(0)).getText());
		undo.redo();
		assertEquals("Omega", ((PageItems.Text) PageItems.collectText(page).get(0)).getText());
	}
}
