/*
 * Checks a full start of the reader: a two-page PDF is written to a temporary folder, the
 * controller is started on the Swing event thread with that file's path as its only argument, and
 * the test then polls the open frames until a showing one holds a NotesViewer with a loaded
 * document. Only then does it check demo mode, the page count and one step forward, and it
 * disposes every frame before it ends.
 */
package com.solvalio.pdfStudioViewer.pub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.solvalio.document.PdfDocument;
import com.solvalio.document.PdfPage;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdfStudioViewer.controller.ViewerController;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The reader's start as its main joins it: the controller opens the window with a PDF named on the
 * command line, as the unregistered copy, and the window's page view moves to page 2. It needs a
 * display (xvfb-run).
 */
public class ReaderStartTest {

	/**
	 * JUnit fills this with a new temporary folder for each test.
	 */
	@TempDir
	Path dir;

	@Test
	public void readerOpensThePdfAndMovesToPageTwo() throws Exception {
		// Startup opens real Swing windows, so a headless run skips the test instead of failing
		// it.
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display"); //$NON-NLS-1$
		File pdf = dir.resolve("two.pdf").toFile(); //$NON-NLS-1$
		PdfDocument doc = new PdfDocument();
		// Two labelled 612 x 792 pages, so that there is a second page for nextPage to reach.
		for (int i = 1; i <= 2; i++) {
			PdfPage page = doc.addBlankPage(612, 792);
			Graphics2D g = page.createGraphics();
			g.setFont(new Font("Helvetica", Font.PLAIN, 24)); //$NON-NLS-1$
			g.drawString("Page " + i, 72, 100); //$NON-NLS-1$
			g.dispose();
		}
		doc.saveToFile(pdf.getPath());

		SwingUtilities.invokeAndWait(() -> new ViewerController(PDFStudioViewer.VERSION).startup(new String[] { pdf.getPath() },
				System.currentTimeMillis()));

		NotesViewer[] viewer = new NotesViewer[1];
		// Up to 100 polls 100 ms apart, about ten seconds, because the document loads after
		// startup returns; each lookup walks Swing components and so runs on the event thread.
		for (int i = 0; i < 100 && (viewer[0] == null || viewer[0].getDocument() == null); i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> viewer[0] = findViewer());
		}
		assertNotNull(viewer[0]);
		// a start with no key runs as the unregistered (demo) copy
		assertTrue(ViewerController.isRestricted());
		// getCurrentPage counts from 1, so the first page reads 1 and nextPage gives 2; the frames
		// are disposed so their windows do not outlive the test.
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(2, viewer[0].getPageCount());
			assertEquals(1, viewer[0].getCurrentPage());
			viewer[0].nextPage();
			assertEquals(2, viewer[0].getCurrentPage());
			for (Frame frame : Frame.getFrames()) {
				frame.dispose();
			}
		});
	}

	/**
	 * Returns the viewer of the first showing frame in Frame.getFrames order; a hidden frame is
	 * passed over even when it holds a viewer.
	 */
	private static NotesViewer findViewer() {
		for (Frame frame : Frame.getFrames()) {
			NotesViewer viewer = find(frame);
			if (viewer != null && frame.isShowing()) {
				return viewer;
			}
		}
		return null;
	}

	/**
	 * Depth-first search in component order; it returns the first NotesViewer met, or null when
	 * the tree has none.
	 */
	private static NotesViewer find(Component c) {
		if (c instanceof NotesViewer) {
			return (NotesViewer) c;
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				NotesViewer viewer = find(child);
				if (viewer != null) {
					return viewer;
				}
			}
		}
		return null;
	}
}
