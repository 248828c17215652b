/*
 * Loads a PDF with three named destinations into a Viewer, builds a DestinationPanel on it,
 * selects every row of its table and sends the panel's Delete command. The test then checks that
 * the table empties, that every table model event of the deletion arrived on the event dispatch
 * thread, and that the document is left with no destinations. Deletion may end after the command
 * returns, so the row count is polled from the test thread.
 */
package com.solvalio.pdfStudio.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.viewer.toolbar.Viewer;

/**
 * The Destinations pane of the editor deletes the selected named destinations.
 */
public class DestinationPanelTest {

	@TempDir
	Path dir;

	@Test
	public void deletingSeveralDestinationsRemovesTheirRowsOnTheEventThread() throws Exception {
		Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		// The helper's dictionary text defines the destinations a, b and c, all pointing at the
		// same page object with /Fit.
		File pdf = DocumentFrameHooksTest.pdf(dir, "/Dests << /a [3 0 R /Fit] /b [3 0 R /Fit] /c [3 0 R /Fit] >>"); //$NON-NLS-1$

		Viewer viewer = new Viewer();
		DestinationPanel[] panel = new DestinationPanel[1];
		List<Boolean> onEventThread = new CopyOnWriteArrayList<Boolean>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				viewer.loadFile(pdf.getPath());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			panel[0] = new DestinationPanel(viewer, null, null);
			JTable table = DocumentCommandsTest.find(panel[0], JTable.class);
			assertEquals(3, table.getRowCount());
			// Each model event records whether it ran on the event dispatch thread; the list is
			// copy-on-write because it is read from the test thread.
			table.getModel().addTableModelListener(e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
			table.selectAll();
			panel[0].actionPerformed(new java.awt.event.ActionEvent(panel[0], 0, "Delete")); //$NON-NLS-1$
		});
		try {
			// The row count starts at -1 so the loop runs at least once, and polling stops at 0
			// rows or after 100 waits of 100 ms.
			int[] rows = { -1 };
			for (int wait = 0; wait < 100 && rows[0] != 0; wait++) {
				Thread.sleep(100);
				SwingUtilities.invokeAndWait(() -> rows[0] = DocumentCommandsTest.find(panel[0], JTable.class).getRowCount());
			}
			assertEquals(0, rows[0]);
			// Three events are expected, one for each of the three rows deleted.
			assertEquals(3, onEventThread.size());
			assertTrue(!onEventThread.contains(Boolean.FALSE), onEventThread.toString());
			assertTrue(viewer.getDocument().getDestinationList() == null || viewer.getDocument().getDestinationList().isEmpty());
		} finally {
			// Windows are disposed even when an assertion fails, so none are left open for later
			// tests.
			DocumentCommandsTest.disposeWindows();
		}
	}
}
