/*
 * Drives NotesViewer's Swing UI on the event thread. One test attaches a text file through the
 * attachments pane and checks that the document then embeds it, with no error shown. The other
 * dispatches a mouse press, release and click near the right edge of the Attach File button and
 * checks that its pop-up menu opens while the button fires no action. Both need a display and are
 * skipped when headless.
 */
package com.solvalio.notes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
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
		// Frames and pop-ups need a display, so the test is skipped in a headless environment and
		// not failed.
		Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		File txt = dir.resolve("notes.txt").toFile();
		Files.write(txt.toPath(), "attached notes".getBytes("UTF-8"));
		PdfDocumentReader doc = new PdfDocumentReader();
		doc.addBlankPage(612, 792);
		List<Throwable> errors = new ArrayList<Throwable>();
		// Collects every error the viewer would show, so the test can fail if any was raised.
		NotesViewer viewer = new NotesViewer() {
			@Override
			public void showError(String message, Throwable t) {
				errors.add(t);
			}
		};
		boolean[] added = new boolean[1];
		// Runs on the event thread and waits for it to finish. The result leaves the lambda
		// through a one-element array, since the lambda cannot assign a local.
		SwingUtilities.invokeAndWait(() -> {
			viewer.setDocument(doc);
			added[0] = viewer.getAttachments().addAttachment(txt);
		});
		assertTrue(errors.isEmpty(), errors.toString());
		assertTrue(added[0]);
		// Exactly one embedded file, the one attached above.
		assertEquals(1, doc.getEmbeddedFiles().size());
	}

	/**
	 * A press on the Attach File button's arrow opens its menu and does not run the button's own
	 * command as well.
	 */
	@Test
	public void arrowOpensOnlyTheMenu() throws Exception {
		Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		JFrame frame = new JFrame();
		List<String> commands = new ArrayList<String>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				NotesViewer viewer = new NotesViewer();
				frame.getContentPane().add(viewer);
				frame.setSize(1600, 600);
				frame.setVisible(true);
				AbstractButton attach = viewer.getAnnotationToolbar().getAttachFileButton();
				attach.addActionListener(e -> commands.add(e.getActionCommand()));
				// Two pixels in from the right edge, at mid height, where the button's arrow part
				// lies.
				int x = attach.getWidth() - 2;
				int y = attach.getHeight() / 2;
				// The full press, release, click sequence is sent, since a button could react to
				// any of these events.
				for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
					attach.dispatchEvent(new MouseEvent(attach, id, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
				}
				assertTrue(((com.solvalio.notes.view.DropDownButton) attach).getPopupMenu().isVisible());
			});
			// Checked after invokeAndWait returns, so every listener has run by then.
			assertTrue(commands.isEmpty(), commands.toString());
		} finally {
			// The frame is disposed on the event thread even if an assertion failed.
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}
}
