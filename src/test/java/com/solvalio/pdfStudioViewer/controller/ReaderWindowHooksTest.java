/*
 * Opens PDFs written byte by byte and checks the panes the reader's controller gives a tab. open
 * builds a two-page file, extends its catalog and adds any further objects, opens it on the event
 * thread, then waits until the document has loaded. The tests then search the tab's components
 * with find for the Pages pane list and for a portfolio's file table.
 */
package com.solvalio.pdfStudioViewer.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.solvalio.notes.sidebar.panels.ThumbnailsPanel;
import com.solvalio.pdfStudioViewer.pub.PDFStudioViewer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Stream;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The reader window's own panes, as its controller wires them. It needs a display (xvfb-run).
 */
public class ReaderWindowHooksTest {

	@TempDir
	Path dir;

	private ViewerController app;

	@BeforeEach
	public void start() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display"); //$NON-NLS-1$
		app = new ViewerController(PDFStudioViewer.VERSION);
		SwingUtilities.invokeAndWait(() -> app.startup(new String[0], System.currentTimeMillis()));
	}

	@AfterEach
	public void close() throws Exception {
		// Disposing a frame also disposes the windows it owns, so its dialogs close along with it.
		SwingUtilities.invokeAndWait(() -> Arrays.stream(Frame.getFrames()).forEach(Frame::dispose));
	}

	/**
	 * Opens a two-page PDF whose catalog has the given entries, with the given objects from 5 0 R
	 * on, in the reader's window, as File > Open does, and waits until it is loaded.
	 */
	private DocumentTabController open(String catalogExtra, String... more) throws Exception {
		// Object numbers follow array positions plus one: 1 is the catalog, 2 the page tree, 3 and
		// 4 the pages, so the extra objects become 5 0 R, 6 0 R and so on.
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R " + catalogExtra + " >>", "<< /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >>", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] >>", "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] >>" }; //$NON-NLS-1$ //$NON-NLS-2$
		objects = Stream.concat(Arrays.stream(objects), Arrays.stream(more)).toArray(String[]::new);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// ISO-8859-1 writes one byte per character, so out.size() gives the exact byte offsets the
		// cross-reference table needs.
		out.write("%PDF-1.5\n".getBytes(StandardCharsets.ISO_8859_1)); //$NON-NLS-1$
		// The count includes the free entry 0: with no extra objects it reads "0 5".
		StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n"); //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 0; i < objects.length; i++) {
			// Each offset is taken before its object is written, zero-padded to 10 digits, so
			// every entry is the fixed 20 bytes the format requires.
			xref.append(String.format("%010d 00000 n \n", out.size())); //$NON-NLS-1$
			out.write(((i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// startxref must give the byte where the cross-reference table begins, right after the
		// last object.
		int start = out.size();
		out.write((xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		File file = dir.resolve("two.pdf").toFile(); //$NON-NLS-1$
		Files.write(file.toPath(), out.toByteArray());
		DocumentTabController[] c = new DocumentTabController[1];
		SwingUtilities.invokeAndWait(() -> c[0] = app.openFile(null, file.getPath()));
		// Polls up to 100 times at 100 ms until the tab's document has loaded, then lays out the
		// frame for the checks.
		for (int i = 0; i < 100 && c[0].getDocument().getDocument() == null; i++) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(() -> c[0].getFrame().validate());
		return c[0];
	}

	private static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c)) {
			return type.cast(c);
		}
		for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			T found = find(child, type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void thePagesPaneIsTheReadersOwnWithoutOptionsAndZoom() throws Exception {
		DocumentTabController c = open(""); //$NON-NLS-1$
		SwingUtilities.invokeAndWait(() -> {
			ThumbnailsPanel pane = (ThumbnailsPanel) c.getDocument().getSidePanel().getPane("Pages"); //$NON-NLS-1$
			// All three must be hidden; any one of them visible fails the test.
			assertFalse(pane.getOptionsButton().isVisible() || pane.getZoomInButton().isVisible() || pane.getZoomOutButton().isVisible());
			// One list entry per page, so the two-page file gives 2.
			assertEquals(2, find(pane, JList.class).getModel().getSize());
		});
	}

	@Test
	public void aPortfolioListsItsFilesOverThePages() throws Exception {
		// The catalog's Collection entry marks a portfolio. Its EmbeddedFiles names map a.txt to
		// the filespec 5 0 R, whose EF points to the 11-byte stream 6 0 R ("hello world").
		DocumentTabController c = open("/Collection << /Type /Collection >> /Names << /EmbeddedFiles << /Names [(a.txt) 5 0 R] >> >>", //$NON-NLS-1$
				"<< /Type /Filespec /F (a.txt) /EF << /F 6 0 R >> >>", "<< /Type /EmbeddedFile /Length 11 >>\nstream\nhello world\nendstream"); //$NON-NLS-1$ //$NON-NLS-2$
		SwingUtilities.invokeAndWait(() -> {
			// the list lies over the tab's pages, below the window's menus and toolbar
			JTable table = find(c.getDocument().getRootPane().getLayeredPane(), JTable.class);
			// The first cell of the table must name the embedded file.
			assertEquals("a.txt", table.getValueAt(0, 0).toString()); //$NON-NLS-1$
		});
	}
}
