package com.solvalio.notes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.document.PdfDocumentReader;

/**
 * Attach File in the notes viewer: the file is embedded in the document and the viewer's
 * attachments pane is told of it, with no error.
 */
public class AttachFileTest {

	@TempDir
	Path dir;

	@Test
	public void attachedFileIsEmbeddedWithoutError() throws Exception {
		Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		File txt = dir.resolve("notes.txt").toFile();
		Files.write(txt.toPath(), "attached notes".getBytes("UTF-8"));
		PdfDocumentReader doc = new PdfDocumentReader();
		doc.addBlankPage(612, 792);
		List<Throwable> errors = new ArrayList<Throwable>();
		NotesViewer viewer = new NotesViewer() {
			@Override
			public void showError(String message, Throwable t) {
				errors.add(t);
			}
		};
		boolean[] added = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			viewer.setDocument(doc);
			added[0] = viewer.getAttachments().addAttachment(txt);
		});
		assertTrue(errors.isEmpty(), errors.toString());
		assertTrue(added[0]);
		assertEquals(1, doc.getEmbeddedFiles().size());
	}
}
