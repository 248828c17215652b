package com.solvalio.notes.edits;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.nio.file.Path;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.document.BlankPage;
import com.solvalio.document.OcrDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.NotesViewer;

/**
 * Rotate Pages as the editor runs it, through the viewer's undo manager: the page turned is shown
 * at its new size, and undo turns it back to its old rotation and size.
 */
public class RotatePagesEditTest {

	@TempDir
	Path dir;

	@Test
	public void turnedPageIsShownAtItsNewSizeAndUndoTurnsItBack() throws Exception {
		Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		PdfDocumentReader doc = BlankPage.open(dir, "turn.pdf"); //$NON-NLS-1$
		javax.swing.JFrame window = new javax.swing.JFrame();
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			NotesViewer viewer = new NotesViewer();
			window.add(viewer);
			window.setSize(1000, 1000);
			window.setVisible(true);
			viewer.setDocument(doc);
			OcrDocument page = doc.getPage(0);
			Component shown = viewer.getPagePanel(1);
			try {
				viewer.getUndoManager().addEdit(new RotatePagesEdit(viewer, new OcrDocument[] { page }, new int[] { 0 }, new int[] { 90 }));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			assertTrue(shown.getWidth() > shown.getHeight(), shown.getSize().toString());

			viewer.getUndoManager().undo();
			assertEquals(0, page.getRotation());
			assertTrue(shown.getWidth() < shown.getHeight(), shown.getSize().toString());
			window.dispose();
		});
	}
}
